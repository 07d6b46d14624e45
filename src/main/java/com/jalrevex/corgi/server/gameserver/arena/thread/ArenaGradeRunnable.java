/*
 * Runs once a minute through LoopRunnable. For each ranked player held in memory, it adds grade
 * points for the whole hours since his last update, at the hourly speed of his rank, and then
 * saves them. It iterates a copy of the rankings and holds each player's lock while changing his
 * data.
 */
package com.jalrevex.corgi.server.gameserver.arena.thread;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaGradeRankData;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaPlayerData;
import com.jalrevex.gamedata.player.PlayerDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Map;

/**
 * Every minute credits each ranked player in memory with the grade points of the whole hours
 * passed since his last update, at the speed of his rank.
 */
public class ArenaGradeRunnable extends LoopRunnable
{
	private static final long ONE_MINUTE = 60000;
	private static final long ONE_HOUR = 3600000;

	public ArenaGradeRunnable()
	{
		super(ONE_MINUTE);
	}

	@Override
	public void execute()
	{
		long now = System.currentTimeMillis();
		for (Map.Entry<Integer, ArenaGradeRankData> entry : ArenaManager.getInstance().getArenaGradesCopy().entrySet())
		{
			for (int playerId : entry.getValue().getAllRank())
			{
				PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
				// Players not in memory are skipped and catch up later, because their last update
				// time is left unchanged.
				if (playerNode == null || playerNode.getGamePlayer() == null)
					continue;
				ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
				ServerDataGS.playerManager.lockPlayer(playerId);
				try
				{
					ArenaPlayerData arenaPlayerData = playerNode.getGamePlayer().getArenaPlayerData();
					long last = arenaPlayerData.getLastUpdateGradePointTime();
					// A first visit (last time 0) only starts the clock and credits nothing.
					long hours = last == 0 ? 0 : (now - last) / ONE_HOUR;
					if (last != 0 && hours == 0)
						continue;
					arenaPlayerData.setGradePoint(arenaPlayerData.getGradePoint() + hours * ArenaManager.getSpeed(playerId, entry.getKey(), cd));
					// Moves the last time forward by whole hours, so the remainder carries over: a
					// last time of 10:00 and now of 12:30 give 2 hours at the speed and a new last
					// time of 12:00.
					arenaPlayerData.setLastUpdateGradePointTime(last == 0 ? now : last + hours * ONE_HOUR);
					PlayerDB.updateGradePoint(playerId, arenaPlayerData.getGradePoint(), arenaPlayerData.getLastUpdateGradePointTime());
				}
				finally
				{
					ServerDataGS.playerManager.unlockPlayer(playerId);
				}
			}
		}
	}
}
