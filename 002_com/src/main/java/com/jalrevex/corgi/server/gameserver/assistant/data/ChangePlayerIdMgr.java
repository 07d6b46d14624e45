package com.jalrevex.corgi.server.gameserver.assistant.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ids of the players one of whose observers has changed since they were last taken.
 */
public class ChangePlayerIdMgr
{
	private static final ChangePlayerIdMgr instance = new ChangePlayerIdMgr();

	private Set<Integer> playerIds = ConcurrentHashMap.newKeySet();

	public static ChangePlayerIdMgr getInstance()
	{
		return instance;
	}

	public void activePlayerId(int playerId)
	{
		playerIds.add(playerId);
	}
}
