/*
 * Handles a client request to buy a goods item and apply its rewards at once, answering with one
 * response that carries a result code and the goods state. Under the player lock it validates the
 * player, feature opening, goods and status configuration, the open window and the stored purchase
 * record. If that record no longer matches the active status, it saves a fresh record and reports
 * the change instead of buying. Otherwise it checks limits and reward item types, calls
 * BuyAndUseManager, merges costs and rewards for the client, then updates and saves the record.
 */
package com.jalrevex.corgi.server.gameserver.goods.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GoodConfig;
import ClientServerCommon.GoodStatusConfig;
import ClientServerCommon.ItemConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.data.BuyAndUseManager;
import com.jalrevex.corgi.server.gameserver.goods.data.Goods;
import com.jalrevex.corgi.server.gameserver.goods.data.UniqueGoodsData;
import com.jalrevex.corgi.server.gameserver.goods.data.UniqueGoodsMgr;
import com.jalrevex.corgi.server.gameserver.goods.util.GoodsBuildUtil;
import com.jalrevex.corgi.server.gameserver.goods.util.GoodsCoreUtil;
import com.jalrevex.corgi.server.gameserver.goods.util.GoodsTimeUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_BuyAndUseReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_BuyAndUseReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_BuyAndUseReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_BuyAndUseReq request = (GameProtocolsForClient.CG_BuyAndUseReq) (message.getProtoBufMessage());
		// Registers the callback and the transmitter with the base handler so that exception
		// replies can reach the client.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_BuyAndUseRes.Builder builder = GameProtocolsForClient.GC_BuyAndUseRes.newBuilder();
		builder.setCallback(request.getCallback());
		CostAndRewardAndSync crsForclient = new CostAndRewardAndSync();
		Protocol protocol = new Protocol(196731);

		// The result starts at the success code. Every check below compares against this value, so
		// a check that returns it lets processing continue.
		int result = 1245307;
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int goodId = request.getGoodsId();
		CommonProtocols.Goods.Builder goodBuilder = CommonProtocols.Goods.newBuilder();

		PlayerNode playerNode = null;

		// The lock is taken before the try and released in finally, so every exit, including one
		// by exception, unlocks the player.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			// The do-while(false) runs once and lets each failed check break straight to the
			// response with its code already set.
			do
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342459;
					break;
				}

				// 功能开放判定
				if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 5))
				{
					result = 16973947;
					break;
				}

				GoodConfig.Good goodCfg = cd.get_GoodConfig().GetGoodById(goodId);
				if (null == goodCfg)
				{
					result = 5439611;
					break;
				}

				// 获取玩家数据
				UniqueGoodsData uniqueGoodsData = playerNode.getPlayerInfo().getUniqueGoodsData();

				// 获取商品固定数据
				GoodStatusConfig.Good statusConfig_Good = cd.get_GoodStatusConfig().GetGoodById(request.getGoodsId());
				if (statusConfig_Good == null)
				{
					result = 7536763;
					break;
				}

				// 获取商品状态（如果商品开启多个状态，则获取已经开始的状态）
				GoodStatusConfig.Status statusConfig = GoodsCoreUtil.searchStatusConfig(statusConfig_Good, cd, playerNode, goodCfg.get_goodsType(), false);
				// A missing status, a status of type 4, or a status without a time limit is
				// rejected. The goods ID, and the status type and discount when a status exists,
				// are still sent so the client can refresh.
				if (statusConfig == null || statusConfig.get_type() == 4 || statusConfig.get_timeLimit() == null)
				{
					goodBuilder.setGoodsID(goodCfg.get_id());
					if (statusConfig != null)
					{
						goodBuilder.setStatus(statusConfig.get_type());
						goodBuilder.setDiscount(statusConfig.get_value());
					}
					result = 14876795;
					break;
				}

				// 生成该商品的开始结束时间
				GoodStatusConfig.TimeLimit timeLimit = statusConfig.get_timeLimit();
				// The fifth argument is false here and true for the close time below; both calls
				// use the same duration type.
				long openTime = GoodsTimeUtil.getGoodsTime(timeLimit.get_openTime(),
						timeLimit.get_relativeAreaOpenTime(),
						timeLimit.get_relativeAccountOpenTime(),
						playerNode,
						false,
						timeLimit.get_timeDurationType());
				long endTime = GoodsTimeUtil.getGoodsTime(timeLimit.get_closeTime(),
						timeLimit.get_relativeAreaCloseTime(),
						timeLimit.get_relativeAccountCloseTime(),
						playerNode,
						true,
						timeLimit.get_timeDurationType());

				// 检查商品是否在开放时间内
				result = checkOpenEndTime(openTime, endTime);
				if (result != 1245307)
				{
					break;
				}

				// 获取玩家身上商品的购买数据
				Goods playerGood = (Goods) uniqueGoodsData.getUniqueGoods().get(request.getGoodsId());
				
				// The stored record is replaced by a freshly built one in three cases: none
				// exists, it was bought under a different status period according to
				// isSameGoodStatus, or its index differs from the active status.
				if (playerGood == null || !GoodsTimeUtil.isSameGoodStatus(statusConfig.get_timeLimit(), playerGood.getBuyGoodsTime(), playerNode, false)
						|| playerGood.getIndex() != statusConfig.get_index())
				{
					playerGood = GoodsBuildUtil.buildPlayerGood(goodCfg.get_id(), statusConfig);
					// 商品状态发生了改变
					result = 14876795;
				}

				if (statusConfig.get_index() != playerGood.getIndex())
					result = 14876795;
				
				// 构建商品信息（参考商品状态信息）
				GoodsBuildUtil.buildGoodsBuilder(goodBuilder, goodCfg.get_id(), statusConfig, openTime, endTime, playerGood);

				// 如果商品状态变化，则直接返回客户端参考信息，并且保存最新数据
				if (result == 14876795)
				{
					// On a status change the fresh record is saved and the reply carries the
					// rebuilt goods info, but nothing is bought in this request.
					UniqueGoodsMgr.addUniqueGoods(playerNode, playerGood);
					break;
				}
				
				// 检查此商品是否满足购买条件
				result = checkInfo(statusConfig, goodBuilder, playerNode);
				if (result != 1245307)
					break;

				// 检查奖励是否支持
				for (int i = 0; i < goodCfg.Get_rewardsCount(); i++)
				{
					int id = goodCfg.Get_rewardsByIndex(i).get_id();
					ItemConfig.Item item = cd.get_ItemConfig().GetItemById(id);
					if (null == item)
					{
						result = 10682491;
						break;
					}
					int type = item.get_type();
					// Only item types in this fixed set can be granted through buy-and-use; any
					// other type stops the purchase.
					if (type != 3 && type != 5 && type != 2 && type != 8 && type != 12
							&& type != 10 && type != 9 && type != 11)
					{
						result = 20119675;
						break;
					}

				}

				if (result != 1245307)
					break;

				ArrayList<Cost> costs = new ArrayList<Cost>();
				Reward reward = new Reward();
				CostAndRewardAndSync crsHere = new CostAndRewardAndSync();

				// 购买和使用商品
				CostAndRewardAndSync crsFromG = new CostAndRewardAndSync();
				// The active status's value is passed here; it is also the value sent to the
				// client as the discount. On failure only crsFromG goes back to the client, and
				// the purchase record is neither updated nor saved.
				boolean buyResult = BuyAndUseManager.buyAndUseGood(playerNode, goodCfg, statusConfig.get_value(), reward, costs, cd, crsFromG);
				if (buyResult == false)
				{
					builder.setCostAndRewardAndSync(crsFromG.toProtobuf());
					result = 4391035;
					break;
				}

				// 组装消息
				crsHere.setCosts(costs);
				crsHere.mergeReward(reward);
				// Costs and rewards gathered here are merged with the sync data produced inside
				// buyAndUseGood into the single structure the client receives.
				crsForclient.megerCostAndRewardAndSync(crsHere);
				crsForclient.megerCostAndRewardAndSync(crsFromG);
				builder.setCostAndRewardAndSync(crsForclient.toProtobuf());

				// 更新购买次数
				GoodsCoreUtil.updateBuyCountAndNextOpenTime(statusConfig, 1, goodBuilder, playerGood);

				// 存盘
				UniqueGoodsMgr.addUniqueGoods(playerNode, playerGood);
			} while (false);
		} finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// This runs on every path that reaches the response, so even an early failure returns the
		// goods builder, which may hold only defaults.
		builder.setGood(goodBuilder.build());
		builder.setResult(result);

		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return MessageHandler.HandlerAction.TERMINAL;
	}

	/**
	 * A zero for either bound means there is no limit on that side. With openTime 1000 and endTime
	 * 0, a current time of 500 returns the not-yet-open code and 1500 returns success. When both
	 * bounds are set, the end check runs before the open check.
	 */
	public int checkOpenEndTime(long openTime, long endTime)
	{
		if (openTime != 0 && endTime != 0)
		{
			if (System.currentTimeMillis() > endTime)
				return 19071099;

			if (System.currentTimeMillis() < openTime)
				return 18022523;
		}

		if (openTime == 0 && endTime != 0)
		{
			if (System.currentTimeMillis() > endTime)
				return 19071099;
		}

		if (openTime != 0 && endTime == 0)
		{
			if (System.currentTimeMillis() < openTime)
				return 18022523;
		}

		return 1245307;
	}

	/**
	 * Checks run in a fixed order (status open, VIP level, player level, next open time, remaining
	 * count), and the first failure's code is returned.
	 */
	public int checkInfo(GoodStatusConfig.Status statusConfig, CommonProtocols.Goods.Builder goodBuilder, PlayerNode playerNode)
	{
		if (false == GoodsTimeUtil.isGoodStatusOpen(statusConfig.get_timeLimit(), playerNode, false))
		{
			return 8585339;
		}

		if (statusConfig.get_vipLimit() > playerNode.getGamePlayer().getVipLevel())
		{
			return 6488187;
		}

		if (statusConfig.get_playerLimit() > playerNode.getGamePlayer().getLevel())
		{
			return 12779643;
		}

		// This reads the next open time that buildGoodsBuilder placed on goodBuilder, so that call
		// must come first.
		if (System.currentTimeMillis() < goodBuilder.getNextOpenTime())
		{
			return 13828219;
		}

		// A max buy count of 0 means no purchase limit, so the remaining count is not checked.
		if (goodBuilder.getMaxBuyCount() != 0)
		{
			if (goodBuilder.getRemainBuyCount() < 1)
				return 11731067;
		}

		return 1245307;
	}
}
