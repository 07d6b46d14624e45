/*
 * Answers a client's request for the previous period's rank reward state and the reward table.
 * Under the player's lock it refreshes the player's scores and reads the visible previous-period
 * rank from FCRankMgr. From these it works out the player's rank and whether the reward should
 * show as already taken. After unlocking, it copies every rank band and its rewards from config
 * into the response, which is sent with a result code on every path.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaignrank.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendCampaignConfig;
import ClientServerCommon.Reward;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCRankMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.SimpleFCScoreInfo;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 获取亲友圈积分排行榜的奖励信息
 * <p>
 */
public class CG_QueryFCRankRewardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryFCRankRewardReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryFCRankRewardReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryFCRankRewardReq request = (GameProtocolsForClient.CG_QueryFCRankRewardReq) message.getProtoBufMessage();
		// 设置好回调filed
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_QueryFCRankRewardRes.Builder builder = GameProtocolsForClient.GC_QueryFCRankRewardRes.newBuilder();
		Protocol protocol = new Protocol(196909);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// Kept unless the player is missing or no rank list comes back; each of those cases sets
		// its own code.
		int result = 1245485;
		// 配置文件获取
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		FriendCampaignConfig fcCfg = cd.get_FriendCampaignConfig();
		long now = System.currentTimeMillis();
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2294061;
			}
			else
			{
				// 先刷新
				playerNode.getGamePlayer().getFcScoreData().refreshContributeFCScoreInfos(now, playerNode.getGamePlayer().getVipLevel());
				// 先看可见的排行
				int visualSize = fcCfg.get_FcRankRule().get_RankMaxCapacity();
				// The rank type is always 2 here, so only the previous period's rank is read for
				// rewards.
				List<SimpleFCScoreInfo> rankInfos = FCRankMgr.getInstance().getSubRank(visualSize, 2, now);
				if (rankInfos == null)
				{
					result = 3342637;
				}
				else
				{
					// 领取标记
					if (playerNode.getGamePlayer().getFcScoreData().isRewardPicked())
					{
						builder.setIsGetReward(true);
					}
					else
					{
						builder.setIsGetReward(false);
					}
					// 排行榜最大可见数量
					builder.setRankMaxSize(visualSize);
					// 玩家当前排行
					int rankLevel = -1;
					// 查找玩家在可见排行中的名次
					for (int i = 0; i < rankInfos.size(); i++)
					{
						SimpleFCScoreInfo simpleRankInfo = rankInfos.get(i);
						int id = simpleRankInfo.getPlayerId();
						if (id == playerId)
						{
							rankLevel = (i + 1);
							break;
						}
					}
					// 不在上期的排行中
					if (playerNode.getGamePlayer().getFcScoreData().isOnLastRank(playerId) == false)
					{
						rankLevel = 0;
					}
					// 排行为0（在上期不在榜上或者在榜上没排），则禁用领取
					if (rankLevel <= 0)
					{
						builder.setIsGetReward(true);
					}
					builder.setPlayerRank(rankLevel);
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// 填充排行榜奖励结构信息
		for (int i = 0; i < fcCfg.Get_RankRewardsCount(); i++)
		{
			CommonProtocols.FCRewardInfo.Builder fcRewardInfoBuilder = CommonProtocols.FCRewardInfo.newBuilder();
			int lowerLimit = fcCfg.Get_RankRewardsByIndex(i).get_RankFrom();
			int upperLimit = fcCfg.Get_RankRewardsByIndex(i).get_RankTo();
			fcRewardInfoBuilder.setLowerLimit(lowerLimit);
			fcRewardInfoBuilder.setUpperLimit(upperLimit);
			// One builder is reused for every reward in the band. All four fields are set again
			// before each add, so no value carries over from the previous reward.
			CommonProtocols.FCReward.Builder fcRewardBuilder = CommonProtocols.FCReward.newBuilder();
			for (int j = 0; j < fcCfg.Get_RankRewardsByIndex(i).Get_RewardsCount(); j++)
			{
				Reward reward = fcCfg.Get_RankRewardsByIndex(i).Get_RewardsByIndex(j);
				fcRewardBuilder.setId(reward.get_id());
				fcRewardBuilder.setCount(reward.get_count());
				fcRewardBuilder.setLevel(reward.get_level());
				fcRewardBuilder.setBreakThroughLevel(reward.get_breakthoughtLevel());
				fcRewardInfoBuilder.addFcRewards(fcRewardBuilder);
			}
			builder.addRewardInfos(fcRewardInfoBuilder);
		}
		// 说明
		builder.setDesc(fcCfg.get_FcRankRule().get_RankRewardDesc());
		// The next refresh time is computed from now and the configured refresh date-time, the
		// same way as in the rank query.
		builder.setNextRefreshTime(ServerUtil.nextRefreshTime(now, fcCfg.get_FCRankRefreshDateTime()));
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
