/*
 * Handles buying a special good whose price and reward are fixed in SpecialGoodsConfig. Under the
 * player lock it looks up the config and builds the cost list from it. If the player can afford
 * the costs, it deducts them, then grants the configured reward and fires a stamina quest event
 * when that reward is a stamina item. The reply, with the result and the merged cost and reward
 * data, is sent after unlocking on every path. The two helper methods contain the same time and
 * limit checks as the regular goods buy handler.
 */
package com.jalrevex.corgi.server.gameserver.goods.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GoodStatusConfig;
import ClientServerCommon.SpecialGoodsConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.util.GoodsTimeUtil;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_BuySpecialGoodsReqHandler extends MessageHandler
{
	private static final Logger	logger	= LoggerFactory.getLogger(CG_BuySpecialGoodsReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_BuySpecialGoodsReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_BuySpecialGoodsReq request = (GameProtocolsForClient.CG_BuySpecialGoodsReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_BuySpecialGoodsRes.Builder builder = GameProtocolsForClient.GC_BuySpecialGoodsRes.newBuilder();
		builder.setCallback(request.getCallback());

		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		Protocol protocol = new Protocol(196842);
		// Stays at this value on success. Each failing branch overwrites it before the reply is
		// sent.
		int result = 1245418;

		// part1 预先检查
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		// Read before locking, because only the player's own state needs the lock.
		int goodId = request.getGoodId();
		PlayerNode playerNode = null;
		ServerDataGS.playerManager.lockPlayer(playerId);
		// 检查失败时跳出，仍然发送回复
		process: try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342570;
				break process;
			}

			SpecialGoodsConfig specialGoodsCfg = cd.get_SpecialGoodsConfig();
			// The whole special-goods config section can be absent, and that case is rejected
			// separately from an unknown good id.
			if(specialGoodsCfg == null)
			{
				result = 4391146;
				break process;
			}
			SpecialGoodsConfig.SpecialGood specialGoodCfg = specialGoodsCfg.GetGoodById(goodId);
			if (specialGoodCfg == null)
			{
				result = 5439722;
				break process;
			}

			// 读取消耗
			ArrayList<Cost> costs = new ArrayList<Cost>();
			Cost notEnoughCost = new Cost();
			// Every configured cost entry becomes one Cost. A good with no configured costs yields
			// an empty list.
			for (int i = 0; i < specialGoodCfg.Get_CostsCount(); i++)
			{
				int costItemId = specialGoodCfg.Get_CostsByIndex(i).get_id();
				int costItemCount = specialGoodCfg.Get_CostsByIndex(i).get_count();

				Cost cost = new Cost(costItemId, costItemCount);

				costs.add(cost);
			}

			// checkCosts, with source tag 11003, fills notEnoughCost when the player falls short.
			// That shortfall goes back to the client and nothing is deducted.
			if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 11003, notEnoughCost))
			{

				crsForClient.setNotEnoughCost(notEnoughCost);
				builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
				result = 6488298;
			}
			else
			{
				// 5.2 处理消耗与奖励数据
				CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
				// The costs are recorded for the reply before they are deducted, and the same list
				// is then passed to consumeCosts.
				crsForCost.setCosts(costs);
				crsForClient.megerCostAndRewardAndSync(crsForCost);
				CostAndRewardManager.consumeCosts(playerNode, costs, cd, 11003, 0, 0);

				Reward reward = new Reward();
				ClientServerCommon.Reward rewardCfg = specialGoodCfg.get_GoodReward();
				// The configured reward is converted into a Reward and merged into a fresh one, so
				// the value that is granted and reported is separate from the config object.
				reward.megerReward(new Reward().fromClientServerCommon(rewardCfg));
				// The quest event fires before addReward runs, based only on the reward's item id.
				if (ItemType.isStamina(rewardCfg.get_id()))
				{
					QuestEventFactory.createUseStaminaItemEvent(playerNode, cd);
				}

				CostAndRewardAndSync crsForReward = new CostAndRewardAndSync();
				// The same reward is both applied to the player and recorded in crsForReward, so
				// the reply matches what was granted.
				CostAndRewardManager.addReward(playerNode, reward, cd, 11003);
				crsForReward.mergeReward(reward);
				crsForClient.megerCostAndRewardAndSync(crsForReward);
			}

		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// Set on every path, so a reply after an early break carries an empty cost and reward
		// sync.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}

	/**
	 * A time of 0 leaves that side unbounded. For example, openTime 5000, endTime 0 and now 3000
	 * returns 15925312, because the goods has not opened yet.
	 */
	public int checkOpenEndTime(long openTime, long endTime)
	{

		if (openTime != 0 && endTime != 0)
		{
			if (System.currentTimeMillis() > endTime)
			{
				// 已结束
				return 7536704;
			}

			if (System.currentTimeMillis() < openTime)
			{
				// 未开始
				return 15925312;
			}
		}

		if (openTime == 0 && endTime != 0 && System.currentTimeMillis() > endTime)
		{
			return 7536704;
		}

		if (openTime != 0 && endTime == 0 && System.currentTimeMillis() < openTime)
		{
			return 15925312;
		}

		return 1245248;
	}

	/**
	 * The checks run in order and the first failing one sets the return value. A maxBuyCount of 0
	 * skips the remaining-count check entirely.
	 */
	public int checkInfo(GoodStatusConfig.Status statusConfig, CommonProtocols.GoodRecord goodRecords, CommonProtocols.Goods.Builder goodBuilder, PlayerNode playerNode)
	{
		// 1.检查开启关闭时间
		if (false == GoodsTimeUtil.isGoodStatusOpen(statusConfig.get_timeLimit(), playerNode, false))
		{
			return 7536704;
		}

		// 2.检查VIP等级
		if (statusConfig.get_vipLimit() > playerNode.getGamePlayer().getVipLevel())
		{
			return 9633856;
		}

		// 3.检查玩家等级
		if (statusConfig.get_playerLimit() > playerNode.getGamePlayer().getLevel())
		{
			return 11731008;
		}

		// 4.下次开启时间再检查
		if (System.currentTimeMillis() < goodBuilder.getNextOpenTime())
		{
			return 13828160;
		}

		// 5.剩余次数不足
		if (goodBuilder.getMaxBuyCount() != 0 && goodBuilder.getRemainBuyCount() < goodRecords.getAmount())
		{
			return 10682432;
		}

		return 1245248;
	}
}
