/*
 * Handles a claim of the previous friend campaign rank reward. Under the player lock it moves the
 * player's points to now and finds the player's place among the first RankMaxCapacity entries of
 * the previous rank. It then merges the rewards of every configured range that holds that place,
 * grants them and saves the claim. Every outcome is answered with a result code and the request's
 * callback.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaignrank.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendCampaignConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCRankMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCScoreData;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.SimpleFCScoreInfo;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.db.ContributeFCScoreInofsDB;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 领取上期亲友圈积分排行榜的奖励, 按玩家在上期可见排行中的名次
 * <p>
 */
public class CG_FCRankGetRewardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_FCRankGetRewardReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_FCRankGetRewardReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_FCRankGetRewardReq request = (GameProtocolsForClient.CG_FCRankGetRewardReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_FCRankGetRewardRes.Builder builder = GameProtocolsForClient.GC_FCRankGetRewardRes.newBuilder();
		int playerId = sender.getClientUID().getPlayerID();
		// This preset stays only when every check passes; each failure path overwrites it.
		int result = 1245487;
		// The config is read per player, so the rank capacity and the reward ranges follow that
		// player's config.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		FriendCampaignConfig fcCfg = cd.get_FriendCampaignConfig();
		long now = System.currentTimeMillis();
		// The lock covers both the check of rewardPicked and setting it, so two claims from the
		// same player cannot both pass; finally releases it.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2294063;
			}
			else
			{
				FCScoreData fcScoreData = playerNode.getGamePlayer().getFcScoreData();
				// The refresh has to come first. If the player's cycle has ended, it moves the
				// points to last and clears rewardPicked, so the flag checked below belongs to the
				// cycle being rewarded.
				fcScoreData.refreshContributeFCScoreInfos(now, playerNode.getGamePlayer().getVipLevel());
				// Type 2 is the previous cycle; getSubRank moves the server's ranks to the same
				// now.
				List<SimpleFCScoreInfo> rankInfos = FCRankMgr.getInstance().getSubRank(fcCfg.get_FcRankRule().get_RankMaxCapacity(), 2, now);
				int rank = 0;
				// The rank is 1-based and 0 means not found. For example, a player at index 2 gets
				// rank 3.
				for (int i = 0; rankInfos != null && i < rankInfos.size(); i++)
				{
					if (rankInfos.get(i).getPlayerId() == playerId)
					{
						rank = i + 1;
						break;
					}
				}
				if (fcScoreData.isRewardPicked())
				{
					result = 4391215;
				}
				else if (rank <= 0 || !fcScoreData.isOnLastRank(playerId))
				{
					result = 3342639;
				}
				else
				{
					Reward reward = new Reward();
					// Every range that holds the rank adds its rewards, so overlapping ranges add
					// up. For example, ranges 1–3 and 1–10 both pay rank 2.
					for (int i = 0; i < fcCfg.Get_RankRewardsCount(); i++)
					{
						FriendCampaignConfig.RankReward rankReward = fcCfg.Get_RankRewardsByIndex(i);
						if (rank < rankReward.get_RankFrom() || rank > rankReward.get_RankTo())
						{
							continue;
						}
						for (int j = 0; j < rankReward.Get_RewardsCount(); j++)
						{
							reward.megerReward(new Reward().fromClientServerCommon(rankReward.Get_RewardsByIndex(j)));
						}
					}
					CostAndRewardManager.addReward(playerNode, reward, cd, 23100);
					fcScoreData.pickReward();
					// The whole points row is written again, and it now carries the picked flag,
					// so a reload keeps the claim.
					ContributeFCScoreInofsDB.replaceCurrentFCRankData(playerId, fcScoreData);
					CostAndRewardAndSync crs = new CostAndRewardAndSync();
					crs.mergeReward(reward);
					// Only a successful claim fills in the cost-and-reward; failure replies carry
					// just the result and callback.
					builder.setCostAndRewardAndSync(crs.toProtobuf());
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// The reply is built after the lock is released and is sent for every outcome.
		builder.setCallback(request.getCallback());
		builder.setResult(result);
		Protocol protocol = new Protocol(196911);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
