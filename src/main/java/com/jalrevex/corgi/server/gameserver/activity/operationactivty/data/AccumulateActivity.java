package com.jalrevex.corgi.server.gameserver.activity.operationactivty.data;

/**
 * A player's accumulated purchase activity: the money accumulated and when it was last reset.
 */
public class AccumulateActivity
{
	private int accumulateMoney;
	private long refreshTime;

	public int getAccumulateMoney()
	{
		return accumulateMoney;
	}

	public void setAccumulateMoney(int accumulateMoney)
	{
		this.accumulateMoney = accumulateMoney;
	}

	public long getRefreshTime()
	{
		return refreshTime;
	}

	public void setRefreshTime(long refreshTime)
	{
		this.refreshTime = refreshTime;
	}
}
