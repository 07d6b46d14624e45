package com.jalrevex.corgi.server.gameserver.assistant.data;

import java.util.ArrayList;
import java.util.List;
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

	/**
	 * Returns the ids collected so far and forgets them.
	 */
	public List<Integer> takePlayerIds()
	{
		List<Integer> ids = new ArrayList<Integer>();
		for (Integer playerId : playerIds)
		{
			if (playerIds.remove(playerId))
				ids.add(playerId);
		}
		return ids;
	}
}
