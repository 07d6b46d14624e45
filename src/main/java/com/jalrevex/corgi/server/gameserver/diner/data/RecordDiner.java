package com.jalrevex.corgi.server.gameserver.diner.data;

import ClientServerCommon.DinerConfig;

import com.jalrevex.corgi.server.common.ServerUtil;

import java.util.ArrayList;

import system.DateTime;

/**
 * One quality type's diner offer: the diner ids last rolled and when the offer was last reset
 * and last refreshed (epoch millis).
 */
public class RecordDiner
{
	private int qualityType;
	private ArrayList<Integer> dinerIds = new ArrayList<Integer>();
	private long lastResetTime;
	private long lastRefreshTime;

	public int getQualityType()
	{
		return qualityType;
	}

	public void setQualityType(int qualityType)
	{
		this.qualityType = qualityType;
	}

	public ArrayList<Integer> getDinerIds()
	{
		return dinerIds;
	}

	public void setDinerIds(ArrayList<Integer> dinerIds)
	{
		this.dinerIds = dinerIds;
	}

	public long getLastResetTime()
	{
		return lastResetTime;
	}

	public void setLastResetTime(long lastResetTime)
	{
		this.lastResetTime = lastResetTime;
	}

	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}

	/**
	 * True when the daily system reset time passed between lastResetTime and now.
	 */
	public static boolean canSystemReset(long lastResetTime, long now, DinerConfig dinerCfg)
	{
		return ServerUtil.isNeedRefresh(dinerCfg.get_SystemResetTime(), lastResetTime, now);
	}

	/**
	 * True when one of the daily refresh times of the quality type's system-refreshed bag passed
	 * between lastRefreshTime and now.
	 */
	public static boolean canSystemRefreshMultiTimes(int qualityType, long now, long lastRefreshTime, DinerConfig dinerCfg)
	{
		DinerConfig.DinerBag dinerBag = dinerCfg.GetDinerBagByRefreshType(qualityType, 3);
		if (dinerBag == null)
			return false;

		for (DateTime refreshTime : dinerBag.get_RefreshTimes())
		{
			if (ServerUtil.isNeedRefresh(refreshTime, lastRefreshTime, now))
				return true;
		}
		return false;
	}
}
