/*
 * Static operations on a player's tavern state held in PlayerNode. Adding a tavern and resetting
 * the ten-recruit flags write the whole tavern data through TavernDB. Swapping in both special
 * recruit data sets saves them together. getFreeTavernBuyId finds a tavern whose free-recruit
 * cooldown has passed. The last times of the normal and ten-recruit activities are kept in the
 * player's first-three-day data. tavernType 1 selects the normal activity and 2 the ten-recruit
 * one; other values touch neither field.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TavernConfig;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.tavern.db.TavernDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class TavernMgr
{
    public static void addTavern(PlayerNode playerNode, Tavern tavern)
    {
        playerNode.getPlayerInfo().getTavernData().getTaverns().put(tavern.getTavernId(), tavern);
        // 写入数据库
        TavernDB.updateTavernData(playerNode.getPlayerId(), playerNode.getPlayerInfo().getTavernData());
    }

    public static void replaceSpecialMultiPart(PlayerNode playerNode, SpecialMultiPartData specialMultiPartData, SpecialExtraPartData specialExtraPartData)
    {
        playerNode.getPlayerInfo().getTavernData().setSpecialMultiPartData(specialMultiPartData);
        playerNode.getPlayerInfo().getTavernData().setSpecialExtraPartData(specialExtraPartData);
        // 写入数据库
        TavernDB.updateMultiAndExtraPart(playerNode.getPlayerId(), specialMultiPartData, specialExtraPartData);
    }

    /**
     * Returns the id of the first open tavern, in config order, whose cooldown is positive and has
     * elapsed since its last free recruit, or 0 if there is none. A configured tavern missing from
     * the player's data is created in memory here but not written to the database.
     */
    public static int getFreeTavernBuyId(PlayerNode playerNode, ConfigDatabase cd)
    {
        TavernData tavernData = playerNode.getPlayerInfo().getTavernData();

        TavernConfig tavernConfig = cd.get_TavernConfig();
        for (int i=0; i<tavernConfig.Get_TavernsCount(); i++)
        {
            TavernConfig.Tavern tavernCfg = tavernConfig.Get_TavernsByIndex(i);

            if (tavernCfg == null || tavernCfg.get_IsOpen() == false)
                continue;

            Tavern tavern = tavernData.getTaverns().get(tavernCfg.get_Id());

            // tavern为null，则创建
            if (tavern == null)
            {
                tavern = new Tavern(tavernCfg.get_Id());
                tavernData.getTaverns().put(tavern.getTavernId(), tavern);
            }

            // The cooldown is in hours. For example, 24 becomes 24*3600*1000 = 86,400,000 ms, so a
            // tavern last used at time t is free once the clock is strictly past t + 86,400,000. A
            // cooldown of 0 or less never offers a free recruit.
            if (tavernCfg.get_CoolDownTime() > 0
                    && tavern.getLastFreeTavernTime() + tavernCfg.get_CoolDownTime()*3600*1000 < System.currentTimeMillis())
                return tavernCfg.get_Id();
        }

        return 0;
    }

    public static void resetOldTavernData(PlayerNode playerNode)
    {
        playerNode.getPlayerInfo().getTavernData().resetOldTavernData();

        TavernDB.updateTavernData(playerNode.getPlayerId(), playerNode.getPlayerInfo().getTavernData());
    }

    /**
     * Returns true when ServerUtil.nextRefreshTime gives the same value for nowTime as for the
     * stored activity time. A tavernType other than 1 or 2 leaves both values at 0, so the result
     * is true.
     */
    public static boolean isComplated(PlayerNode playerNode, ConfigDatabase cd, int tavernType, long nowTime)
    {
        long lastFreshTime = 0;

        long nextFreshTime1 = 0;

        long nextFreshTime2 = 0;

        if(2 == tavernType)
        {
            lastFreshTime = playerNode.getPlayerInfo().getFirstThreeData().getTenTravenActivity();

            nextFreshTime1 = ServerUtil.nextRefreshTime(nowTime, cd.get_FirstThreeDayConfig().tenActivityResetTime());

            nextFreshTime2 = ServerUtil.nextRefreshTime(lastFreshTime, cd.get_FirstThreeDayConfig().tenActivityResetTime());
        }

        if(1 == tavernType)
        {
            lastFreshTime = playerNode.getPlayerInfo().getFirstThreeData().getNormalTravenActivity();

            nextFreshTime1 = ServerUtil.nextRefreshTime(nowTime, cd.get_FirstThreeDayConfig().normalActivityResetTime());

            nextFreshTime2 = ServerUtil.nextRefreshTime(lastFreshTime, cd.get_FirstThreeDayConfig().normalActivityResetTime());
        }

        if(nextFreshTime1 == nextFreshTime2)
        {
            return true;
        }

        return false;
    }

    /**
     * Records nowTime as the chosen activity's time. Nothing is written to the database here, and
     * any other tavernType changes nothing.
     */
    public static void setTenOrNormalTime(PlayerNode playerNode, ConfigDatabase cd, int tavernType, long nowTime)
    {
        if(2 == tavernType)
        {
            playerNode.getPlayerInfo().getFirstThreeData().setTenTravenActivity(nowTime);
        }

        if(1 == tavernType)
        {
            playerNode.getPlayerInfo().getFirstThreeData().setNormalTravenActivity(nowTime);
        }
    }
}
