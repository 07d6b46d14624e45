/*
 * Persists a player's stage index, exchange count and window start as one row through an
 * asynchronous update; the end time is not stored.
 */
package com.jalrevex.corgi.server.gameserver.treasureBowl.db;

import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.treasureBowl.data.TreasureBowlData;

public class TreasureBowlDB {

    public static void updateTreasureBowl(int playerId, TreasureBowlData treasureBowlData) {
        // replace into inserts the row or overwrites the one with the same unique key; every value
        // is an integer formatted with %d.
        String sqlCommand = String.format("replace into treasurebowl (player_id, index_item, exchange_count, exchange_time) values (%d, %d, %d, %d)", playerId, treasureBowlData.getIndex(), treasureBowlData.getAlreadyExchangeCount(), treasureBowlData.getExchangeTime());
        ServerDataGS
            .dbCluster
                .getGameDBClient()
                .executeAsynchronousUpdate(TableChangeEvent.getKey(playerId, 2101), playerId, sqlCommand);
    }

}
