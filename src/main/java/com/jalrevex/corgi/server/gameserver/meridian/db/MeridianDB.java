/*
 * Persists one player's meridian data by serializing it to protobuf bytes, hex-encoding them into
 * a replace into statement on the meridian table, and queuing that as an asynchronous update keyed
 * by the player id and 1301.
 */
package com.jalrevex.corgi.server.gameserver.meridian.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.meridian.data.MeridianData;

public class MeridianDB
{
    public static void replaceMeridian(int playerId, MeridianData meridianData)
    {
        String sql = String.format("replace into meridian (player_id, meridian_info) VALUES (%d,%s)", playerId,
            ServerUtil.toHexString(meridianData.toDBProtoBuf().toByteArray()));
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 1301),
            playerId, sql);
    }
}
