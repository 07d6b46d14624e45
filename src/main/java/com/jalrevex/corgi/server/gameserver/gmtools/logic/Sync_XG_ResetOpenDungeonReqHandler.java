/*
 * Handles a request to open dungeons for one player and replies with a result code and the
 * request's callback. The player is locked for the whole update and unlocked in finally, so the
 * lock is released even when an exception is caught. The result starts at 544857. A missing player
 * or player info, a failed open, or any caught exception sets it to 544864, and a missing campaign
 * config sets it to 544818.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.dungeon.util.DungeonGMUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_ResetOpenDungeonReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_ResetOpenDungeonReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		logger.info("Sync_XG_ResetOpenDungeonReq");
		ServersProtocolsForServer.Sync_XG_ResetOpenDungeonReq ResetOpenDungeonReq = (ServersProtocolsForServer.Sync_XG_ResetOpenDungeonReq) message.getProtoBufMessage();

		ServersProtocolsForServer.Sync_GX_ResetOpenDungeonRes.Builder ResetOpenDungeonBuilder = ServersProtocolsForServer.Sync_GX_ResetOpenDungeonRes.newBuilder();

		ResetOpenDungeonBuilder.setCallback(ResetOpenDungeonReq.getCallback());

		int playerId = ResetOpenDungeonReq.getPlayerId();
		int dungeonId = ResetOpenDungeonReq.getZoneId();
		int difficulty = ResetOpenDungeonReq.getDifficulty();
		int result = 544857;

		// The config is fetched before the lock is taken but is only dereferenced inside try, so a
		// null here would throw at get_CampaignConfig and be reported as 544864.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (null == playerNode || null == playerNode.getPlayerInfo())
				result = 544864;
			else
			{
				CampaignConfig dungeonConfig = cd.get_CampaignConfig();
				if(null == dungeonConfig)
				{
					result = 544818;
				}
				else
				{
					// clamp stars and difficulty to 0..3
					int campaignId = ResetOpenDungeonReq.getStars();
					// For example, a stars value of 5 becomes 3 and a difficulty of -2 becomes 0;
					// values already in 0..3 pass through unchanged.
					campaignId = campaignId > 3 ? 3 : campaignId;
					campaignId = campaignId < 0 ? 0 : campaignId;
					difficulty = difficulty > 3 ? 3 : difficulty;
					difficulty = difficulty < 0 ? 0 : difficulty;

					// Only a false return changes the result; true leaves 544857 in place.
					boolean isOpen =  DungeonGMUtil.openAllDungeon(playerId, campaignId, dungeonId, difficulty);
					if (!isOpen)
						result = 544864;
				}
			}
		}
		catch (Exception e)
		{
			result = 544864;
			logger.error("{}", ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		ResetOpenDungeonBuilder.setResult(result);

		ServerDataGS.transmitter.sendToServer(serverNode, -544871, ResetOpenDungeonBuilder.build());

		return HandlerAction.TERMINAL;
	}
}
