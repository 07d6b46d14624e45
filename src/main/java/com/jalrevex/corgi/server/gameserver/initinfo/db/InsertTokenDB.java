package com.jalrevex.corgi.server.gameserver.initinfo.db;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;

public class InsertTokenDB
{
    /**
     * With a null token, %s writes the text null inside the quotes rather than an SQL NULL.
     */
    public static void insertAccountToken(int accountId, String token)
    {
        // Escape the token so it cannot break out of the SQL string literal
        String safeToken = token == null ? null : token.replace("\\", "\\\\").replace("'", "''");
        String sql = String.format("replace into account_apns_token (account_idx, apns_token) values (%d, '%s')", accountId, safeToken);
        ServerDataGS.dbCluster.getManagerDbClient().executeAsynchronousUpdate(0, sql);
    }
}
