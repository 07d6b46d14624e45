/*
 * Applies a cost and reward bundle to one player while that player is locked. The request's bundle
 * is read from protobuf and its costs are checked; the costs are consumed and the reward added
 * only if that check passes. When the check fails, nothing is charged or granted, and the
 * shortfall that checkCosts filled in goes back in the reply. Every reply carries the callback, a
 * result code and crsForRes, which holds data only in that shortfall case.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_SetCostAndRewardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_SetCostAndRewardReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		ServersProtocolsForServer.Sync_XG_SetCostAndRewardReq req = (ServersProtocolsForServer.Sync_XG_SetCostAndRewardReq) message.getProtoBufMessage();
		logger.info("Sync_XG_SetCostAndRewardReqHandler, sequenceID {}", req.getCallback());

		ServersProtocolsForServer.Sync_GX_SetCostAndRewardRes.Builder res = ServersProtocolsForServer.Sync_GX_SetCostAndRewardRes.newBuilder();
		int playerId = req.getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Stays 544771 when the charge path completes; 544772 marks a missing player or a caught
		// exception, and 544836 marks a failed cost check.
		int result = 544771;
		int kodLogEventId = req.getKodLogEventId();

		CostAndRewardAndSync crsForRes = new CostAndRewardAndSync();

		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (null == playerNode || null == playerNode.getPlayerInfo())
			{
				result = 544772;
			}
			else
			{
				CostAndRewardAndSync crsFromReq = new CostAndRewardAndSync();
				if(req.getCostAndRewardAndSync() != null)
				{
					crsFromReq.fromProtoBuf(req.getCostAndRewardAndSync());
				}

				Cost notEnoughCost = new Cost();
				// When the bundle has no costs, the check is skipped and the code goes straight to
				// the reward.
				if (crsFromReq.getCosts() != null
						&& !CostAndRewardManager.checkCosts(playerNode, crsFromReq.getCosts(), cd, kodLogEventId, notEnoughCost))
				{
					crsForRes.setNotEnoughCost(notEnoughCost);
					res.setCostAndRewardAndSync(crsForRes.toProtobuf());
					result = 544836;
				}
				else
				{
					// Consumption follows the passed check and comes before the reward. If
					// consumeCosts throws, the reward is skipped and the catch turns the result
					// into 544772.
					if (crsFromReq.getCosts() != null)
						CostAndRewardManager.consumeCosts(playerNode, crsFromReq.getCosts(), cd, req.getKodLogEventId(), 0, 0);
					if (crsFromReq.getRewardForRead() != null)
						CostAndRewardManager.addReward(playerNode, crsFromReq.getRewardForRead(), cd, kodLogEventId);
				}
			}
		}
		catch (Exception e)
		{
			result = 544772;
			logger.error("\n {}", ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		res.setCallback(req.getCallback());
		res.setResult(result);
		res.setCostAndRewardAndSync(crsForRes.toProtobuf());

		ServerDataGS.transmitter.sendToServer(serverNode, -544772, res.build());
		return HandlerAction.TERMINAL;
	}
}
