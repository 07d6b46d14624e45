package com.jalrevex.corgi.server.gameserver.friendcampaignrank.data;

/**
 * One entry of a friend campaign rank: a player, the points and when they were last reached.
 */
public class SimpleFCScoreInfo
{
	private int playerId;
	private int point;
	private long time;

	public SimpleFCScoreInfo(int playerId, int point, long time)
	{
		this.playerId = playerId;
		this.point = point;
		this.time = time;
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public int getPoint()
	{
		return point;
	}

	public long getTime()
	{
		return time;
	}
}
