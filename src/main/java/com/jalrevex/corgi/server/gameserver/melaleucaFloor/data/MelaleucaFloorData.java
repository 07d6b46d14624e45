/*
 * Per-player persistent floor progress: the highest layer passed and the week whose weekly reward
 * was last recorded. MelaleucaMgr changes both fields and saves them through PlayerDB.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.data;

public class MelaleucaFloorData
{
	private int maxPassLayer;
	private int getRewardWeek;

	public int getMaxPassLayer()
	{
		return maxPassLayer;
	}

	public void setMaxPassLayer(int maxPassLayer)
	{
		this.maxPassLayer = maxPassLayer;
	}

	public int getGetRewardWeek()
	{
		return getRewardWeek;
	}

	public void setGetRewardWeek(int getRewardWeek)
	{
		this.getRewardWeek = getRewardWeek;
	}

}
