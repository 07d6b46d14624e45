/*
 * Static operations on a player's StartServerRewardData. refreshDayCount advances the login day
 * count once the configured daily reset time has passed. updateStartServerRewardInfo and
 * pickStartServerReward persist the day count or the picked ids through StartServerRewardDB.
 * getStartRewardId finds the first configured reward the player can claim now. Refreshing changes
 * only memory, so a caller must persist through updateStartServerRewardInfo, as the request
 * handler does.
 */
package com.jalrevex.corgi.server.gameserver.startserverreward.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ConvertTicksToMs;
import ClientServerCommon.StartServerRewardConfig;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.startserverreward.db.StartServerRewardDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class StartServerRewardMgr
{
	public static boolean refreshDayCount(ConfigDatabase cd,PlayerNode playerNode)
	{
		boolean isChanged = false;
		StartServerRewardData info = playerNode.getPlayerInfo().getStartServerRewardData();
		long currentTime = System.currentTimeMillis();
		// The configured reset DateTime is converted to milliseconds and then shifted into the
		// server time zone. getNextRefreshTime then gives the reset that follows the last advance
		// time.
		long noZone_ConfigTime = (long)ConvertTicksToMs.DateTimeToInt64(cd.get_StartServerRewardConfig().get_resetDateTime());
		long cfgTime_withZone = ServerUtil.getLongForJava(noZone_ConfigTime, TimeZoneData.getTimeZone());
		long nextResetTime = ServerUtil.getNextRefreshTime(info.getLoginDayCountTime(), cfgTime_withZone);	
		// Each call adds at most one day, however many resets have passed. The timestamp moves to
		// now, so the next reset is measured from this call.
		if(currentTime > nextResetTime)
		{
			info.addLoginDayCount();
			info.setLoginDayCountTime(currentTime);
			isChanged = true;
		}
		return isChanged;
	}
	
	public static void updateStartServerRewardInfo(PlayerNode playerNode)
	{
		StartServerRewardData startServerRewardData = playerNode.getPlayerInfo().getStartServerRewardData();
		StartServerRewardDB.updateStartServerReward(playerNode.getPlayerId(), startServerRewardData.getDayCount(),startServerRewardData.getLoginDayCountTime());
	}
	
	/**
	 * The pick is added to the in-memory set first, and then the whole set is written. Re-adding
	 * an id leaves the set unchanged.
	 */
	public static void  pickStartServerReward(PlayerNode playerNode, int startServerRewardId)
	{
		StartServerRewardData startServerRewardData = playerNode.getPlayerInfo().getStartServerRewardData();
		startServerRewardData.getPickIds().add(startServerRewardId);
		StartServerRewardDB.updateStartServerRewardState(playerNode.getPlayerId(), startServerRewardData.getPickIds());
	}

	/**
	 * Returns the id of the first reward in config order that is not picked and whose day is at or
	 * below the day count, or 0 if there is none. For example, with day count 2 and rewards on
	 * days 1 (picked), 2 and 3, it returns the day-2 reward. The refresh may advance the day count
	 * without persisting it.
	 */
	public static int getStartRewardId(PlayerNode playerNode,ConfigDatabase cd)
	{
		int pickId =0;
		StartServerRewardMgr.refreshDayCount(cd, playerNode);
		
		StartServerRewardConfig  startServerRewardConfig = cd.get_StartServerRewardConfig();
		for(int i = 0;i <startServerRewardConfig.Get_startServerRewardsCount();i++)
		{
			StartServerRewardConfig.StartServerReward cfg = startServerRewardConfig.Get_startServerRewardsByIndex(i);
			if(cfg != null)
			{
				if(!playerNode.getPlayerInfo().getStartServerRewardData().getPickIds().contains(cfg.get_id()))
				{
					if(cfg.get_day() <= playerNode.getPlayerInfo().getStartServerRewardData().getDayCount())
					{
						pickId = cfg.get_id();
						break;
					}
				}
			}
		
		}
		
		return pickId;
	}
}
