/*
 * A process-wide singleton that maps each player id to its TimerData. execute() is the tick: it
 * takes one timestamp and hands it to every registered player's TimerData.notifyActiveObservers.
 * Players stay in the tick until removePlayer is called.
 */
package com.jalrevex.corgi.server.gameserver.task.timer;

import com.jalrevex.corgi.server.gameserver.assistant.data.TimerData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerTimerMgr
{
	// playerId - timerData
	private ConcurrentHashMap<Integer, TimerData> playerId2TimerData;
	private static PlayerTimerMgr instance = new PlayerTimerMgr();

	private PlayerTimerMgr()
	{
		playerId2TimerData = new ConcurrentHashMap<Integer, TimerData>();
	}

	public static PlayerTimerMgr getInstance()
	{
		return instance;
	}

	public void registerPlayerTimerData(int playerId, TimerData timerData)
	{
		// Registering again for the same player replaces the earlier TimerData.
		playerId2TimerData.put(playerId, timerData);
	}

	public void removePlayer(int playerId)
	{
		playerId2TimerData.remove(playerId);
	}

	public void execute()
	{
		// Every player in one tick is checked against the same instant.
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, TimerData> entry : playerId2TimerData.entrySet())
		{
			TimerData timerData = entry.getValue();
			timerData.notifyActiveObservers(now);
		}
	}
}
