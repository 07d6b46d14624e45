/*
 * Tracks pending guild applications as a concurrent map from player id to application time in
 * milliseconds; apply adds an entry only when none exists, and removeApply takes it away again.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildApplyMgr
{
	private static final Logger	logger					= LoggerFactory.getLogger(GuildApplyMgr.class);

	private ConcurrentHashMap<Integer, Long>	playerId_ApplyTimes		= new ConcurrentHashMap<Integer, Long>();

	public ConcurrentHashMap<Integer, Long> getPlayerId_ApplyTimes()
	{
		return playerId_ApplyTimes;
	}

	public void setPlayerId_ApplyTimes(ConcurrentHashMap<Integer, Long> playerId_ApplyTimes)
	{
		this.playerId_ApplyTimes = playerId_ApplyTimes;
	}

	public boolean existApply(int playerId)
	{
		return playerId_ApplyTimes.containsKey(playerId);
	}

	/**
	 * An existing application keeps its first timestamp, and the call returns false.
	 */
	public boolean apply(int playerId, long nowMS)
	{
		// putIfAbsent checks and inserts in one atomic step, so concurrent applies for one player
		// give exactly one true.
		return playerId_ApplyTimes.putIfAbsent(playerId, nowMS) == null;
	}

	public Long removeApply(int playerId)
	{
		// Returns the stored time, or null when the player had no application.
		return playerId_ApplyTimes.remove(playerId);
	}
}
