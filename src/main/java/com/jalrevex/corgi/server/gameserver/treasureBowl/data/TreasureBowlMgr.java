/*
 * Thin entry point for saving a player's treasure bowl progress; it passes straight to the
 * database layer.
 */
package com.jalrevex.corgi.server.gameserver.treasureBowl.data;

import com.jalrevex.corgi.server.gameserver.treasureBowl.db.TreasureBowlDB;

public class TreasureBowlMgr {

    public static void updateTreasureBowl(int playerId, TreasureBowlData treasureBowlData) {
        TreasureBowlDB.updateTreasureBowl(playerId, treasureBowlData);
    }
}
