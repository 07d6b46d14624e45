/*
 * Holds one player's leaderboard entry. genRanks fills in the rank, and the name, best streak and
 * achieve time are updated as they change.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.data.struct;

import com.jalrevex.corgi.protocol.CommonProtocols;

public class QinInfoRank
{
	private int						playerId;
	private String				playerName;
	private int						maxContinueRightCount;
	private long					achieveTime;
	private int						rank;
	/**
	 * Copies only the name, best streak and rank into the message. The name must be set
	 * beforehand, because generated protobuf setters reject null.
	 */
	public CommonProtocols.QinInfoRank toProtocolBuf()
	{
		CommonProtocols.QinInfoRank.Builder builder = CommonProtocols.QinInfoRank.newBuilder();

		builder.setName(playerName);
		builder.setMaxContinueRightCount(maxContinueRightCount);
		builder.setRank(rank);

		return builder.build();
	}
	public int getPlayerId()
	{
		return playerId;
	}
	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}
	public int getMaxContinueRightCount()
	{
		return maxContinueRightCount;
	}
	public void setMaxContinueRightCount(int maxContinueRightCount)
	{
		this.maxContinueRightCount = maxContinueRightCount;
	}
	public int getRank()
	{
		return rank;
	}
	public void setRank(int rank)
	{
		this.rank = rank;
	}
	public long getAchieveTime()
	{
		return achieveTime;
	}
	public void setAchieveTime(long achieveTime)
	{
		this.achieveTime = achieveTime;
	}
	public String getPlayerName()
	{
		return playerName;
	}
	public void setPlayerName(String playerName)
	{
		this.playerName = playerName;
	}
}
