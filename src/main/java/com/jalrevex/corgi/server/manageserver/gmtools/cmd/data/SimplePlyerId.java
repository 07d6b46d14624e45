/*
 * Plain bean holding a player id, role name and area id, filled through its setters; until set,
 * the fields keep Java defaults of 0 and null.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.cmd.data;

/**
 * A player id with its role name and area.
 */
public class SimplePlyerId
{
	private int playerId;
	private String playerName;
	private int areaId;

	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}

	public String getPlayerName()
	{
		return playerName;
	}

	public void setPlayerName(String playerName)
	{
		this.playerName = playerName;
	}

	public int getAreaId()
	{
		return areaId;
	}

	public void setAreaId(int areaId)
	{
		this.areaId = areaId;
	}
}
