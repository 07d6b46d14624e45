/*
 * Helpers for the quiz feature. One method hands the player's rank refresh to the global manager
 * singleton. The other decides, from the player's quiz data and the quiz config, whether the
 * green-point reward marker applies.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QinInfoConfig;

import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoGlobeMgr;
import com.jalrevex.corgi.server.gameserver.qininfo.data.struct.QinInfoAnswerCount;
import com.jalrevex.gamedata.player.PlayerNode;

public class QinInfoUtil
{
    
    /**
     * Brings the player's entry of the quiz rank up to date (his best right streak and name).
     */
    public static void refreshQinInfo(PlayerNode playerNode) {
        QinInfoGlobeMgr.getInstance().updateRank(playerNode);
    }
    
    /**
     * Returns true when the player's continuous answer count has reached the configured maximum,
     * or when his answer count is above zero; otherwise it returns false. E.g. a maximum of 10
     * with a streak of 10 gives true, and a streak of 3 with 0 answers gives false.
     */
    public static boolean greenPointReward(PlayerNode playerNode, ConfigDatabase configs) {
        QinInfoConfig qinInfoConfig = configs.get_QinInfoConfig();
        QinInfoData questioInfo = playerNode.getPlayerInfo().getQinInfoData();
        QinInfoAnswerCount qinInfoAnswerCount = playerNode.getPlayerInfo().getQinInfoAnswerCount();
        if (questioInfo.getContinueAnswerCount() >= qinInfoConfig.get_MaxContinueAnswerCount())
            return true;
        if (qinInfoAnswerCount.getAnswerCount() > 0)
            return true;
        return false;
    }
}
