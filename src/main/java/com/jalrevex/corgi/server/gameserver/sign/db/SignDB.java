/*
 * Writes a player's sign-in fields into the player row as one asynchronous SQL update.
 */
package com.jalrevex.corgi.server.gameserver.sign.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.sign.data.SignData;

public class SignDB {
    public static void updatePlayerSignData(int playerId, SignData signData) {
        String sqlCommand = String.format("update player set free_sign_count = %d, remedy_sign_count =%d, server_time=%d," +
                        "sign_count=%d,sign_details=%d where player_id = %d", signData.getFreeSignCount(), signData.getRemedySignCount(),
                signData.getServerTime(), signData.getSignCount(), signData.getSignDetails(),
                playerId);

        // The update is queued rather than run here, so the row may lag the in-memory SignData
        // when this returns; it is keyed by player id and 127.
        ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 127), playerId, sqlCommand);
    }
}
