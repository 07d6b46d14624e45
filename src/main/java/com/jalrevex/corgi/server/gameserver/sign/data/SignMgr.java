/*
 * Answers whether a player may sign today or make up a missed day, and persists replaced sign
 * data. Both checks first call refreshSignData, which may reset the month in memory, yet neither
 * writes to SignDB. Only replaceSignData stores to both PlayerInfo and the database.
 */
package com.jalrevex.corgi.server.gameserver.sign.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Bit32;
import com.jalrevex.corgi.server.gameserver.sign.db.SignDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class SignMgr {
    public static void replaceSignData(PlayerNode playerNode, SignData signData) {
        playerNode.getPlayerInfo().setSignData(signData);
        SignDB.updatePlayerSignData(playerNode.getPlayerId(), signData);
    }

    public static boolean canDailySign(PlayerNode playerNode, ConfigDatabase cd) {
        playerNode.getPlayerInfo().getSignData().refreshSignData();
        int serverTime = playerNode.getPlayerInfo().getSignData().getServerTime();
        int signDetails = playerNode.getPlayerInfo().getSignData().getSignDetails();
        int day = serverTime % 100;
        Bit32 signDetailBit32 = new Bit32(signDetails);
        // The day bit is zero-based: day 5 of the month is bit 4, and if it is already set, today
        // is signed.
        if (signDetailBit32.getValue(day - 1) == 1) {
            return false;
        }

        return true;
    }

    public static boolean canRemedySign(PlayerNode playerNode, ConfigDatabase cd) {
        if (cd.get_DailySignInConfig().get_remedySignStatus()) {
            playerNode.getPlayerInfo().getSignData().refreshSignData();
            int serverTime = playerNode.getPlayerInfo().getSignData().getServerTime();
            int signDetails = playerNode.getPlayerInfo().getSignData().getSignDetails();
            int day = serverTime % 100;
            Bit32 signDetailBit32 = new Bit32(signDetails);
            // Refuses when Bit32's first index is at or beyond today's bit, for example on day 5
            // with an index of 4 or more.
            if (signDetailBit32.getFirstIndex() >= day - 1) {
                return false;
            }

            // Allowed only while the configured free remedies exceed those already used.
            if(cd.get_DailySignInConfig().get_freeRemedySignInTimes() - playerNode.getPlayerInfo().getSignData().getFreeSignCount() > 0){
                return true;
            }else{
                return false;
            }

        }else{
            return false;
        }
    }
}
