package com.jalrevex.corgi.server.gameserver.diner.data;

import java.util.ArrayList;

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
}
