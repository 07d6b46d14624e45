/*
 * Counts a player's world-chat messages against a free-message limit from the default config. The
 * count resets once per configured daily reset time. testAddWorldChatCount refreshes before
 * comparing, and addWorldChatCount adds only when that test passes.
 */
package com.jalrevex.gamedata.player;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ConvertTicksToMs;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;

public class WorldChat
{
	// 玩家的世界频道的已经发的消息条数.
	private int worldChatCount;
	// 上一次重置的时间戳。
	private long lastResetChatTime;
	
	public WorldChat(int worChatCount, long lastResetChatTime)
	{
		super();
		this.worldChatCount = worChatCount;
		this.lastResetChatTime = lastResetChatTime;
	}
	
	public int getWorldChatCount()
	{
		return worldChatCount;
	}
	
	public void setWorldChatCount(int worldChatCount)
	{
		this.worldChatCount = worldChatCount;
	}
	
	public long getLastResetChatTime()
	{
		return lastResetChatTime;
	}
	
	public void setLastResetChatTime(long lastResetChatTime)
	{
		this.lastResetChatTime = lastResetChatTime;
	}
	
	public boolean testAddWorldChatCount(int change)
	{
		ConfigDatabase  cd = CfgDB.getDefautConfig();
		
		refresh_worldChatTime(cd);
		
		final int worldChatFreeCount = cd.get_ChatAndMarqueeConfig().get_worldChatFreeTimes();
		
		// Reaching the free limit exactly is allowed; only going past it is refused.
		if(worldChatCount + change > worldChatFreeCount)
			return false;
		
		return true;	
	}
	
	
	public boolean addWorldChatCount(int change)
	{
		if(testAddWorldChatCount(change))
		{
			worldChatCount += change;
			return true;
		}
		return false;	
	}
	
	public void refresh_worldChatTime(ConfigDatabase cd)
	{
		long now = System.currentTimeMillis();
		
		long noZone_ConfigTime = ConvertTicksToMs.DateTimeToInt64(cd.get_ChatAndMarqueeConfig().get_ResetDateTime());
		// Converts the configured reset time to ms and applies the server time zone.
		long cfgTime_withZone = ServerUtil.getLongForJava(noZone_ConfigTime, TimeZoneData.getTimeZone());		
		
		long nextResetTime = ServerUtil.getNextRefreshTime(now, cfgTime_withZone);
		long lastNestResetTime = ServerUtil.getNextRefreshTime(lastResetChatTime, cfgTime_withZone);
		// The next reset after now differs from the next reset after the last reset only when a
		// reset boundary has passed since then.
		if(nextResetTime != lastNestResetTime)
		{
			worldChatCount = 0;
			// Records the start of the current period, one day before the next reset.
			lastResetChatTime = nextResetTime - 1000 * 3600 * 24;
		}
			
	}
	
}
