/*
 * Handles a client's request to buy one item from the player's mysteryer shelf, identified by
 * goods id and shelf place, and always sends back one reply. Checks run in a fixed cascade under
 * the player lock: player, function open, config, goods config, activity open, then the shelf
 * entry after the activity-change and system refresh. On success the handler charges the cost,
 * grants the configured reward, and marks the item bought. Costs, reward or shortfall are
 * collected in one sync object that goes into the reply.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.Goods;
import ClientServerCommon.MysteryerConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerData;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerMgr;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerActivityUtil;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerProtoUtil;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_BuyMysteryerReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_BuyMysteryerReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_BuyMysteryerReq, playerId = {}", sender.getClientUID().getPlayerID());
		// The request's callback is registered for exception replies and echoed in the response,
		// so the client can match the reply to its request.
		GameProtocolsForClient.CG_BuyMysteryerReq ctsMessage = (GameProtocolsForClient.CG_BuyMysteryerReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(ctsMessage.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_BuyMysteryerRes.Builder res = GameProtocolsForClient.GC_BuyMysteryerRes.newBuilder();
		// Collects everything charged and granted, or the missing cost on a shortfall, and is
		// written into the reply on every path.
		CostAndRewardAndSync costAndRewardAndSyncForClient = new CostAndRewardAndSync();
		Protocol response = new Protocol(196899);

		res.setCallback(ctsMessage.getCallback());

		// 初始化默认返回值
		int result = 1245475;

		// Every failure branch below overwrites result, so its initial value reaches the client
		// only when all checks pass and the purchase completes.
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		int goodsId = ctsMessage.getGoodId();
		int place = ctsMessage.getPlace();

		PlayerNode player = null;
		// The lock is taken before the try so the finally block always releases it, including when
		// a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			player = ServerDataGS.playerManager.getPlayerNode(playerId);
			// Both player and player info are checked here because every later step reads through
			// getPlayerInfo().
			if (player == null || player.getPlayerInfo() == null)
			{
				// 玩家不存在
				result = 3342627;
			}
			else if (!FunctionOpenUtil.isFunctionOpen(cd, player, 15))
			{
				// 功能未开放
				result = 9634083;
			}
			else
			{
				MysteryerConfig mysterConfig = cd.get_MysteryerConfig();
				if (mysterConfig == null)
				{
					// 配置文件不存在
					result = 5439779;
				}
				else
				{
					// The goods config is found by id alone; the place only matters when the
					// player's own shelf data is checked.
					Goods goodsCfg = mysterConfig.GetGoodsById(goodsId);
					if (goodsCfg == null)
					{
						// 商品配置不存在
						result = 6488355;
					}
					else
					{
						MysteryerData myData = player.getPlayerInfo().getMysteryerData();

						// 判断活动，不需要检测存在性
						if (!MysteryerActivityUtil.isActivityOpen(cd))
						{
							// Activity-open is checked before the refresh calls, because those
							// refreshes must only run while the activity is open.
							result = 10682659;
						}
						else
						{
							// 检查活动切换以及系统刷新，需要在活动处于已经开启的状态
							MysteryerUtil.activityChange(player, cd, true);
							// Activity change and system refresh run before the shelf lookup, so
							// the goods and place check sees the player's current shelf.
							MysteryerUtil.systemRefresh(player, cd);

							// An item must match both goodsId and place on the player's shelf, and
							// a bought entry is refused rather than charged again.
							if (myData.getGoodByIdAndPlace(goodsId, place) == null)
							{
								// 购买的商品不存在
								result = 4391203;
							}
							else if (myData.isAlreadyBuy(goodsId, place))
							{
								// 已经购买了该商品，不能再购买
								result = 7536931;
							}
							else
							{
								// 获得消耗以及消耗商品
								ArrayList<Cost> costs = new ArrayList<Cost>();
								// The discount cost is used only when it exists and its id is
								// non-zero. For example, a discount with id 0 falls back to the
								// regular cost.
								if (goodsCfg.get_discountCost() == null || goodsCfg.get_discountCost().get_id() == 0)
								{
									costs.add(new Cost(goodsCfg.get_cost().get_id(), goodsCfg.get_cost().get_count()));
								}
								else
								{
									costs.add(new Cost(goodsCfg.get_discountCost().get_id(), goodsCfg.get_discountCost().get_count()));
								}

								Cost costNotEnough = new Cost();
								CostAndRewardAndSync costAndRewardAndSync = new CostAndRewardAndSync();
								// Costs are checked before any are consumed, so a shortfall leaves
								// the player's holdings untouched and reports costNotEnough to the
								// client instead.
								if (!CostAndRewardManager.checkCosts(player, costs, cd, 17000, costNotEnough))
								{
									costAndRewardAndSyncForClient.setNotEnoughCost(costNotEnough);
									res.setCostAndRewardAndSync(costAndRewardAndSyncForClient.toProtobuf());
									result = 8585507;
								}
								else
								{
									costAndRewardAndSync.setCosts(costs);

									// Check, consume and reward all pass the same 17000 value.
									CostAndRewardManager.consumeCosts(player, costs, cd, 17000, 0, 0);

									costAndRewardAndSyncForClient.megerCostAndRewardAndSync(costAndRewardAndSync);

									// 获得奖励
									Reward reward = new Reward();
									reward.fromClientServerCommon(goodsCfg.get_reward());
									CostAndRewardAndSync costAndRewardAndSync2 = new CostAndRewardAndSync();
									CostAndRewardManager.addReward(player, reward, cd, 17000);
									costAndRewardAndSync2.mergeReward(reward);

									// After the reward is merged, buyGoods records the purchase.
									// The goods entry for the reply is built afterwards from
									// myData, so it shows the bought state.
									costAndRewardAndSyncForClient.megerCostAndRewardAndSync(costAndRewardAndSync2);

									// 更新数据
									MysteryerMgr.buyGoods(player, goodsId, place);

									// 设置返回的协议
									res.setGoods(MysteryerProtoUtil.goodsToProtoBuf(myData, goodsId, place, goodsCfg));
									res.setCostAndRewardAndSync(costAndRewardAndSyncForClient.toProtobuf());

									// 刷新客户端的活动提示
									player.getPlayerInfo().getAssisantData().getMysteryer().notifyObservers();
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			// Released even when a check fails or an exception escapes, so the player is never
			// left locked.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		res.setResult(result);
		// Set again after unlocking, from the accumulated object, so every reply carries the
		// charges and reward or the shortfall. This replaces any value set inside the branches.
		res.setCostAndRewardAndSync(costAndRewardAndSyncForClient.toProtobuf());
		response.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
