/*
 * Handles a client request to buy a limited-time goods entry. It checks the amount, the player,
 * whether function 5 is open and the goods config, then picks the player's current status config
 * and works out the open and close times. From there it either rebuilds the player's goods record,
 * when the status has changed, or runs the purchase checks and buys. One int, result, is
 * overwritten by each step, and later steps run only while it equals 1245248. All player state is
 * read and changed under the player lock, and the reply is built and sent after unlocking, on
 * every path, including early breaks.
 */
package com.jalrevex.corgi.server.gameserver.goods.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GoodConfig;
import ClientServerCommon.GoodStatusConfig;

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

public class CG_BuyGoodsReqHandler extends MessageHandler
{
	private static final Logger	logger	= LoggerFactory.getLogger(CG_BuyGoodsReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_BuyGoodsReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_BuyGoodsReq request = (GameProtocolsForClient.CG_BuyGoodsReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_BuyGoodsRes.Builder builder = GameProtocolsForClient.GC_BuyGoodsRes.newBuilder();
		builder.setCallback(request.getCallback());

		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		Protocol protocol = new Protocol(196672);
		// Starts at the value that later checks treat as "go on". Every failing branch overwrites
		// it, and the final value is what goes back to the client.
		int result = 1245248;

		// part1 预先检查
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		CommonProtocols.GoodRecord goodRecords = request.getGoodRecords();
		CommonProtocols.Goods.Builder goodBuilder = CommonProtocols.Goods.newBuilder();
		PlayerNode playerNode = null;
		// Paired with unlockPlayer in the finally block, so the lock is released even when a check
		// breaks out or a call throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		// 检查失败时跳出，仍然发送回复
		process: try
		{
			// The amount must be between 1 and 1000 inclusive. For example, 0 and 1001 are both
			// rejected with 14876736.
			if (goodRecords == null || goodRecords.getAmount() <= 0 || goodRecords.getAmount() > 1000)
			{
				result = 14876736;// 错误
				break process;
			}
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if(playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342400;
				break process;
			}
			// 限时玩法功能是否开启和购买
			if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 5))
			{
				result = 16973947;
				break process;
			}

			GoodConfig.Good goodCfg = cd.get_GoodConfig().GetGoodById(goodRecords.getGoodsID());
			if (null == goodCfg)
			{
				result = 5439552;
				break process;
			}
			int goodId = goodCfg.get_id();

			// part2 玩家信息检查
			UniqueGoodsData uniqueGoodsData = playerNode.getPlayerInfo().getUniqueGoodsData();

			// Looked up by the same GoodsID as the goods config, so both configs describe the same
			// entry.
			GoodStatusConfig.Good statusConfig_Good = cd.get_GoodStatusConfig().GetGoodById(goodRecords.getGoodsID());
			if (statusConfig_Good == null)
			{
				result = 6488128;
				break process;
			}
			// 3.1 获得该商品当前的购买条件
			GoodStatusConfig.Status statusConfig = GoodsCoreUtil.searchStatusConfig(statusConfig_Good, cd, playerNode, goodCfg.get_goodsType(), false);

			// 3.2 购买条件不符合 返回准备好的提示
			String notEnoughText = null;
			// Short-circuit evaluation means the hint text is fetched only when no status matched.
			// A null or empty hint falls through to the next branch instead of being sent.
			if (statusConfig == null && (notEnoughText = GoodsCoreUtil.getNotEnoughText(statusConfig_Good, cd, playerNode, goodCfg.get_goodsType(), false)) != null
					&& !notEnoughText.equals(""))
			{
				builder.setNotEnoughText(notEnoughText);
				result = 18022464;
			}
			// 3.3 没有可用的限时状态配置
			else if (statusConfig == null || statusConfig.get_type() == 4 || statusConfig.get_timeLimit() == null)
			{
				result = 14876736;
			}
			else
			{
				// part4 获得商品开启关闭时间
				GoodStatusConfig.TimeLimit timeLimit = statusConfig.get_timeLimit();
				// The open and close times come from the same helper, differing only in the fifth
				// argument: false for the open time and true for the close time.
				long openTime = GoodsTimeUtil.getGoodsTime(timeLimit.get_openTime(), timeLimit.get_relativeAreaOpenTime(), 
						timeLimit.get_relativeAccountOpenTime(), playerNode, false, timeLimit.get_timeDurationType());
				long endTime = GoodsTimeUtil.getGoodsTime(timeLimit.get_closeTime(), timeLimit.get_relativeAreaCloseTime(),
						timeLimit.get_relativeAccountCloseTime(), playerNode, true, timeLimit.get_timeDurationType());
				result = checkOpenEndTime(openTime, endTime);
				// 可以购买
				if (result == 1245248)
				{
					// 4.1 玩家商品信息不存在或状态已变化，重新创建
					Goods playerGood = uniqueGoodsData.getUniqueGoods().get(goodId);
					// The stored record is replaced when it is absent, when its buy time falls
					// outside the current status window, or when its index differs from the status
					// index. Setting result to 14876736 stops this request from buying, and the
					// fresh record is saved at 145 and returned to the client.
					if (playerGood == null || !GoodsTimeUtil.isSameGoodStatus(statusConfig.get_timeLimit(), playerGood.getBuyGoodsTime(), playerNode, false)
							|| playerGood.getIndex() != statusConfig.get_index())
					{
						playerGood = GoodsBuildUtil.buildPlayerGood(goodCfg.get_id(), statusConfig);
						result = 14876736;
					}
				
					if( statusConfig.get_index()!=playerGood.getIndex())
						{
							result = 14876736;
						}
					// 4.2 玩家商品信息存在
					// 用玩家商品信息填充goodBuilder
					GoodsBuildUtil.buildGoodsBuilder(goodBuilder, goodCfg.get_id(), statusConfig, openTime, endTime, playerGood);
					// 状态已变化，保存新建的商品信息
					if (result == 14876736)
					{
						UniqueGoodsMgr.addUniqueGoods(playerNode, playerGood);
					}
					else
					{
						// 检查购买条件
						result = checkInfo(statusConfig, goodRecords, goodBuilder, playerNode);

						// 没有发生错误 购买
						if (result == 1245248)
						{
							// 5.1 购买商品
							ArrayList<Cost> costs = new ArrayList<Cost>();
							Reward buyReward = new Reward();
							// buyGoods fills buyReward and costs on success, may write into
							// crsForClient, and returns false when the purchase cannot be made.
							boolean buyResult = BuyAndUseManager.buyGoods(playerNode, goodCfg, statusConfig.get_value(), goodRecords.getAmount(), buyReward, costs, cd,
									crsForClient);
							if (!buyResult)
							{
								// 购买失败
								builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
								result = 8585280;
							}
							else
							{
								// 购买成功
								// 5.2 处理消耗与奖励数据

								CostAndRewardAndSync crsForReq = new CostAndRewardAndSync();
								// The reward and the costs are gathered into one object and merged
								// into crsForClient, so the reply shows both what was spent and
								// what was gained.
								crsForReq.mergeReward(buyReward);
								crsForReq.setCosts(costs);
								crsForClient.megerCostAndRewardAndSync(crsForReq);

								// 5.3 更改商品购买数量、时间记录
								GoodsCoreUtil.updateBuyCountAndNextOpenTime(statusConfig, goodRecords.getAmount(), goodBuilder, playerGood);

								// 5.4 保存玩家商品信息
								UniqueGoodsMgr.addUniqueGoods(playerNode, playerGood);
							}
						}
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// Always attached, so after an early break the client receives an unfilled goods message.
		builder.setGood(goodBuilder.build());
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}

	/**
	 * A time of 0 means that side is unbounded. For example, openTime 0, endTime 1000 and now 2000
	 * returns 7536704, while both times 0 returns 1245248.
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
	 * The checks run in order and the first failure decides the result. A maxBuyCount of 0 means
	 * no count limit. For example, max 5, remaining 2 and amount 3 returns 10682432, while max 0
	 * with any amount passes.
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
