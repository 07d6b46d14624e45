/*
 * Holds one process-wide concurrent set of player ids that threads can change without locking;
 * removeShowPlayerId drops a player, and removing an id not in the set leaves it unchanged.
 */
package com.jalrevex.corgi.server.gameserver.chat.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Players whose client shows the chat message dialog.
 */
public class ShowDialogPlayerIdMgr
{
	private static final ShowDialogPlayerIdMgr instance = new ShowDialogPlayerIdMgr();

	private Set<Integer> showPlayerIds = ConcurrentHashMap.newKeySet();

	public static ShowDialogPlayerIdMgr getInstance()
	{
		return instance;
	}

	public void removeShowPlayerId(int playerId)
	{
		showPlayerIds.remove(playerId);
	}
}
