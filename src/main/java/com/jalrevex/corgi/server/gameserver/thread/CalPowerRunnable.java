/*
 * Drains the shared ServerDataGS.playerIds queue. For each id it recalculates the player's power
 * with the default config under that player's lock, then pauses 200 ms before the next id.
 */
package com.jalrevex.corgi.server.gameserver.thread;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CalPowerRunnable implements Runnable
{
	private static final Logger logger = LoggerFactory.getLogger(CalPowerRunnable.class);

	@Override
	public void run()
	{
		while (ServerDataGS.playerIds.size() > 0) 
		{
			int playerId = ServerDataGS.playerIds.poll();
			// Power is computed with the default config rather than the per-player config that
			// request handlers use.
			ConfigDatabase cd = CfgDB.getDefautConfig();
			PlayerNode playerNode = null;
			ServerDataGS.playerManager.lockPlayer(playerId);

			try
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode != null && null != playerNode.getPlayerInfo())
				{
					float power = PowerMgr.calPower(playerNode, cd);

					//设置战力
					PlayerAttributeMgr.setPlayerPower(playerNode, (int)power);
					logger.info("----------------------------------CalPower playerId = {}, power = {}", playerId, power);
				}
			}
			finally
			{
				// 不在线的玩家释放数据
				if (!ServerDataGS.playerManager.isOnline(playerId) && playerNode != null)
				{
					// Done before unlocking: offline players' info is dropped so the calculation
					// does not keep their data loaded.
					playerNode.setPlayerInfo(null);
				}

				// Unlocking comes last in the finally block, so the power write and the release of
				// offline data both happen under the lock.
				ServerDataGS.playerManager.unlockPlayer(playerId);
			}
			try {
				// An interrupt during the pause restores the thread's interrupt flag and ends the
				// run, leaving any remaining ids in the queue.
				Thread.sleep(200);
			}catch (Exception e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
				Thread.currentThread().interrupt();
				return;
			}
		}	
	}


}
