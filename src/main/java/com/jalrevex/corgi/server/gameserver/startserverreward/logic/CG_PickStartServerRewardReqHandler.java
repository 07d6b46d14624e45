/*
 * Handles a client's claim of one start-server reward by id, and replies with message 196770
 * carrying a result code and the request's callback on every path. While holding the player lock,
 * it checks that the player is loaded and the feature is open, refreshes and persists the login
 * day count, and then checks the id against config, the picked set and the day count. On success
 * it merges the configured rewards, grants them, records the pick, notifies the account observers
 * and queues a reward broadcast. The lock is released in finally before the reply is sent.
 */
package com.jalrevex.corgi.server.gameserver.startserverreward.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.StartServerRewardConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.corgi.server.gameserver.startserverreward.data.StartServerRewardData;
import com.jalrevex.corgi.server.gameserver.startserverreward.data.StartServerRewardMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_PickStartServerRewardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_PickStartServerRewardReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_PickStartServerRewardReq request = (GameProtocolsForClient.CG_PickStartServerRewardReq)message.getProtoBufMessage();
		// Ties any exception raised while handling to the request's callback, so the failure
		// reaches the calling client.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_PickStartServerRewardRes.Builder builder = GameProtocolsForClient.GC_PickStartServerRewardRes.newBuilder();
		// protocol id of GC_PickStartServerRewardRes
		Protocol protocol = new Protocol(196770);
		builder.setCallback(request.getCallback());
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		int playerId = sender.getClientUID().getPlayerID();
		int pickId = request.getPickId();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Only the failure branches overwrite this value, so it is the result sent when the claim
		// succeeds.
		int result = 1245346;
		logger.info("recv CG_StartServerRewardReq, playerId = {}", playerId);
		// The try/finally guarantees the unlock even if granting the reward throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2293922;
			}
			// 62: function id of the start server reward
			else if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 62))
			{
				result = 6488226;
			}
			else
			{
				StartServerRewardData startServerRewardData = playerNode.getPlayerInfo().getStartServerRewardData();
				// Refreshing before the day check lets a claim made just after the reset count the
				// new day. The day count is persisted even when the refresh changed nothing.
				StartServerRewardMgr.refreshDayCount(cd,playerNode);

				StartServerRewardMgr.updateStartServerRewardInfo(playerNode);

				StartServerRewardConfig.StartServerReward cfg = cd.get_StartServerRewardConfig().GetStartServerRewardByID(pickId);
				if (cfg == null)
				{
					logger.warn("cfg == null, pickId = {}", pickId);
					result = 4391074;
				}
				else if (startServerRewardData.getPickIds().contains(pickId))
				{
					logger.warn("alreay picked, pickId = {}", pickId);
					result = 3342498;
				}
				else if (cfg.get_day() > startServerRewardData.getDayCount())
				{
					logger.warn("day not enough, pickId = {},playerId={}", pickId,playerId);
					result = 5439650;
				}
				else
				{
					Reward reward = new Reward();

					// All configured entries are merged into one Reward, so granting and
					// broadcasting happen once per claim.
					for(int i =0;i < cfg.Get_rewardsCount();i++)
					{
						ClientServerCommon.Reward oneReward = cfg.Get_rewardsByIndex(i);
						reward.megerReward(new Reward().fromClientServerCommon(oneReward));
					}
					
					// This object holds only the merged reward, and it is folded into crsForClient
					// so the reply shows what was granted.
					CostAndRewardAndSync crsForReward = new CostAndRewardAndSync();
					crsForReward.mergeReward(reward);
					// 11800: reason id of the start server reward
					CostAndRewardManager.addReward(playerNode, reward, cd, 11800);

					crsForClient.megerCostAndRewardAndSync(crsForReward);

					builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

					// The pick is recorded after the grant, and the picked set is written with an
					// asynchronous update.
					StartServerRewardMgr.pickStartServerReward(playerNode, pickId);

					playerNode.getPlayerInfo().getAssisantData().getCreateAccount().notifyObservers();
					
					FlowMessageBroadcaster.prepareBroadcastRewardMsg(playerNode, reward, FlowMessageBroadcaster.Position.StartServerReward);
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// These fields are set after the lock is released and apply to every branch, including a
		// player who is not loaded.
		builder.setResult(result);
		builder.setCallback(request.getCallback());

		protocol.setProtoBufMessage(builder.build());

		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
