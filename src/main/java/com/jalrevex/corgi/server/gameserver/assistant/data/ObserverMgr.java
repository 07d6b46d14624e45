/*
 * Keeps each player's observers in a concurrent map of copy-on-write lists. The lists can be
 * iterated by notifyByTaskId and run while registration adds to them.
 */
package com.jalrevex.corgi.server.gameserver.assistant.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.task.data.IObserver;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The assistant and green point observers of every player. run executes the changed observers of
 * the players ChangePlayerIdMgr has collected.
 */
public class ObserverMgr
{
	private static ObserverMgr instance = new ObserverMgr();

	// playerId - observers
	private ConcurrentHashMap<Integer, CopyOnWriteArrayList<IObserver>> playerObservers = new ConcurrentHashMap<Integer, CopyOnWriteArrayList<IObserver>>();

	public static ObserverMgr getInstance()
	{
		return instance;
	}

	public void registerObserver(int playerId, IObserver observer)
	{
		// computeIfAbsent creates the list atomically, so two concurrent first registrations end
		// up in one list.
		playerObservers.computeIfAbsent(playerId, id -> new CopyOnWriteArrayList<IObserver>()).add(observer);
	}

	public void removeObservers(int playerId)
	{
		playerObservers.remove(playerId);
	}

	public List<IObserver> getObservers(int playerId)
	{
		List<IObserver> observers = playerObservers.get(playerId);
		// A missing player gets a fresh empty list that is not stored. Adding to that list
		// registers nothing.
		return observers == null ? new CopyOnWriteArrayList<IObserver>() : observers;
	}

	/**
	 * This scans every player's observers and updates only those with a matching task id. For
	 * example, 0 reaches the green points.
	 */
	public void notifyByTaskId(int taskId)
	{
		for (CopyOnWriteArrayList<IObserver> observers : playerObservers.values())
		{
			for (IObserver observer : observers)
			{
				if (observer.getTaskId() == taskId)
					observer.update();
			}
		}
	}

	// 服务器奖励激活状态变化, 通知所有在内存中的玩家
	public void changeZentiaServerRewardStatus()
	{
		for (Map.Entry<Integer, PlayerNode> entry : ServerDataGS.playerManager.getPlayerNodes().entrySet())
		{
			// Nodes without loaded player info are skipped, because they have no AssisantData.
			if (entry.getValue().getPlayerInfo() != null)
				entry.getValue().getPlayerInfo().getAssisantData().getZentiaSystem().notifyObservers();
		}
	}

	public void run()
	{
		for (int playerId : ChangePlayerIdMgr.getInstance().takePlayerIds())
		{
			// The id was already taken from ChangePlayerIdMgr. A player who has left memory is
			// dropped until something marks the player again.
			PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
				continue;
			ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
			// The player lock is held around every execute for this player. The finally block
			// releases it even if an execute throws.
			ServerDataGS.playerManager.lockPlayer(playerId);
			try
			{
				for (IObserver observer : getObservers(playerId))
				{
					// Only observers whose isChange is true run, so unchanged checks cost nothing
					// here.
					if (observer.isChange())
						observer.execute(playerNode, cd);
				}
			}
			finally
			{
				ServerDataGS.playerManager.unlockPlayer(playerId);
			}
		}
	}
}
