package com.jalrevex.corgi.server.manageserver.gmtools.cmd.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * One entry of a rank list: the player at that place.
 */
public class SimpleRank
{
	private int playerId;
	private String playerName;

	public int getPlayerId()
	{
		return playerId;
	}

	public String getPlayerName()
	{
		return playerName;
	}

	public static SimpleRank fromProtoBuf(CommonProtocols.PlayerRecord record)
	{
		SimpleRank rank = new SimpleRank();
		rank.playerId = record.getPlayerId();
		rank.playerName = record.getPlayerName();
		return rank;
	}
}
