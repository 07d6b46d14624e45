/*
 * Account-table access for one login channel keyed by an outside user id. It offers a lookup from
 * user id to account id, an insert-or-replace of the link row, and an email update. Each method
 * prepares its SQL into vps[context] and runs it through DBEasy, so a call replaces whatever
 * statement that slot held. Callers pick the slot, so steps that must keep their statements need
 * different context values.
 */
package com.jalrevex.gamedata.account.db;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowAccount_Appota
{
    public static boolean updatePrivateEmail(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String userID)
            throws SQLException
    {
        // Updates each row with this user id and passes DBEasy's boolean back unchanged.
        String selectSql = "update account_appota set email = ? where userid = ?";
        vps[context] = con.prepareStatement(selectSql);
        boolean ret = DBEasy.doPrivateUpdate(vps[context], selectSql, new Object[]{email, userID});
        return ret;
    }

    public static boolean insertPrivateAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String email, String password,
            String x_userid, int x_account_idx) throws SQLException
    {
        // The SQL column order is email, password, account_idx, userid, and the parameter array
        // follows that order, not the method's argument order.
        String selectSql = "replace into account_appota(email, password, account_idx ,userid) values(?, ?, ?, ?)";
        vps[context] = con.prepareStatement(selectSql);
        boolean ret = DBEasy.doPrivateUpdate(vps[context], selectSql, new Object[]{email, password, x_account_idx, x_userid});
        return ret;
    }

    public static boolean selectPrivateAuthAccount(int context, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String x_userid,
            AuthProtocolsForClient.AC_LoginRes.Builder ac_LoginResBuilder) throws SQLException
    {
        // LIMIT 1 means at most one account id is read even if the user id appears on several
        // rows.
        String selectSql = "select  account_idx from account_appota where userid = ? LIMIT 1";
        vps[context] = con.prepareStatement(selectSql);
        // Closes the row set already held in this slot before a new one replaces it.
        DBEasy.closeRowSet(vrs, context);
        vrs[context] = DBEasy.doPrivateQuery(vps[context], selectSql, new Object[]{x_userid});

        if (vrs[context] != null)
        {
            CachedRowSet rs = vrs[context];

            // Only a first row counts as found, and its account_idx goes onto the builder. A false
            // return leaves the builder's id as it was.
            if (rs.next())
            {
                ac_LoginResBuilder.setAccountID(rs.getInt("account_idx"));
                return true;
            }
        }

        return false;
    }


}
