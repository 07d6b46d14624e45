/*
 * Handles a client request to buy a guild private-shop item, replying with a result code, the cost
 * and reward sync, and the updated goods. Under the player lock it checks the module switch,
 * player, function-open state, shop config, goods config and guild membership, then refreshes the
 * player's shop. It then checks the goods entry, the on-sale time, the configured limits and the
 * remaining purchases. Next it works out how many units to buy, prices each unit from the
 * per-purchase cost table, checks the total before consuming anything, records the purchase, and
 * grants the rewards once per unit. The first failing check sets its own code and skips the rest.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildPrivateShopConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerPrivateShop;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 请求购买私货 	返回 result 消耗道具 奖励道具 私货信息
 */
public class CG_BuyGuildPrivateGoodsReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_BuyGuildPrivateGoodsReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_BuyGuildPrivateGoodsReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_BuyGuildPrivateGoodsReq request = (GameProtocolsForClient.CG_BuyGuildPrivateGoodsReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_BuyGuildPrivateGoodsRes.Builder builder = GameProtocolsForClient.GC_BuyGuildPrivateGoodsRes.newBuilder();
		Protocol protocol = new Protocol(197033);
		builder.setCallback(request.getCallback());				// 协议回调必带

		int playerId = sender.getClientUID().getPlayerID();
		// checkLimit returns this same value when every limit passes, and the success path leaves
		// it unchanged.
		int result = 1245609;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;
		int goodsId = request.getGoodsId();
		// Collects what the client sees: the missing cost on failure, or the merged costs and
		// rewards on success.
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		
		// 锁玩家节点
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			//模块开关控制
			if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild()){
				result = 6488425;
			}
			else
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342761;
				}
				else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					//军团功能未开放
					result = 7537001;
				}
				else
				{
					GuildPrivateShopConfig shopCfg = cd.get_GuildPrivateShopConfig();
					if (shopCfg == null)
					{
						result = 4391337;
					}
					else
					{
						GuildPrivateShopConfig.GuildPrivateGoods goodsCfg = shopCfg.GetGoodsById(goodsId);
						if (goodsCfg == null)
						{
							result = 4391337;
						}
						else
						{
							GuildMgr gm = GuildMgr.getInstance();
							Guild guild  = gm.getGuildByPlayerId(playerId);
							if (guild == null)
							{
								result = 5439913;
							}
							else
							{
								GuildPlayerPrivateShop shop = playerNode.getPlayerInfo().getGuildData().getGuildPlayerPrivateShop();
								// The shop is refreshed before the goods lookup, so the buy count
								// read below comes from GuildManager's refreshed shop.
								GuildManager.refreshGuildPrivateShop(playerId, shop, shopCfg);
								
								// Goods come from the player's own shop map keyed by goods id, so
								// a matching config entry alone is not enough.
								GuildPlayerPrivateShop.GuildPrivateGood goods = (GuildPlayerPrivateShop.GuildPrivateGood)shop.getGoodId_Goods().get(goodsId);
								if (goods == null)
								{
									result = 6488489;
								}
								else if (!GuildUtil.timeValid(goodsCfg))
								{
									//物品上架时间不对
									result = 7537065;
								}
								else
								{
									//检查购买限制条件
									int ret = checkLimit(playerNode, guild, goodsCfg);
									// Any other value is the failing limit's code and is sent back
									// as the result unchanged.
									if (ret != 1245609)
									{
										result = ret;
									}
									else
									{
										// For example, a limit of 5 per circle with 3 already
										// bought leaves 2.
										int leftCount = goodsCfg.get_BuyLimitCountPerCircle() - goods.getBuyCount();
										if (leftCount <= 0)
										{
											result = 13828521;
										}
										else
										{
											//非批量购买的商品, 都只能就买一个
											int realBuyCount = 1;
											if (goodsCfg.get_BatchPurchase())
											{
												// Batch goods buy the smaller of the request and
												// what is left. With 2 left, a request of 4 buys 2,
												// and a request of 0 gives 0, which the check below
												// raises to 1.
												realBuyCount = leftCount > request.getGoodsCount() ? request.getGoodsCount() : leftCount;
											}
											if (realBuyCount < 1)
											{
												realBuyCount = 1;
											}
											
											/**
											 * 计算消耗: 每买一个, 购买次数加1,
											 * 按当前已购买次数寻找购买次数相匹配的消耗配置, 找不到时使用最后一项
											 */
											ArrayList<Cost> costs = new ArrayList<Cost>();
											for (int countIndex = 0 ; countIndex < realBuyCount; ++countIndex)
											{
												GuildPrivateShopConfig.CostInfo costInfo = null;
												for (int i = 0; i < goodsCfg.Get_CostinfosCount(); i ++)
												{
													// Each unit pays the entry whose buy count equals
													// its running purchase number. With 3 bought and 2
													// units, entries 4 and 5 are sought; if only 1 to 4
													// are configured, the second unit uses the last
													// entry, so at least one entry must be configured.
													if (goodsCfg.Get_CostinfosByIndex(i).get_BuyCount() == goods.getBuyCount() + 1 + countIndex)
													{
														 costInfo = goodsCfg.Get_CostinfosByIndex(i);
														 break;
													}
												}
												
												if (costInfo == null)
												{
													costInfo = goodsCfg.Get_CostinfosByIndex(goodsCfg.Get_CostinfosCount() - 1);
												}

												for (int i = 0; i < costInfo.Get_CostsCount(); i ++)
												{
													// Costs for every unit go into one list, so the
													// check and the consume below cover the whole
													// purchase at once.
													costs.add(Cost.fromClientServerCommon(costInfo.Get_CostsByIndex(i), 1.0f, 1));
												}
											}
											
											Cost notEnoughCost = new Cost();
											// When the check fails, nothing is consumed or
											// recorded, and notEnoughCost, which was passed to the
											// check, is returned in the sync.
											if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 21003, notEnoughCost))
											{
												crsForClient.setNotEnoughCost(notEnoughCost);
												builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
												result = 15925673;
											}
											else
											{
												CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
												// Costs are consumed first, then the purchase is
												// recorded and the rewards granted, all under the
												// same player lock.
												CostAndRewardManager.consumeCosts(playerNode, costs, cd, 21003, 0, 0);
												crsForCost.setCosts(costs);
												
												crsForClient.megerCostAndRewardAndSync(crsForCost);
												
												// Records realBuyCount against this goods entry in
												// the player's shop.
												GuildManager.buyPrivateGoods(playerId, goods, realBuyCount, shop);
												
												Reward reward = new Reward();
												// The configured rewards are summed once per
												// goods bought.
												for (int countIndex = 0 ; countIndex < realBuyCount; ++countIndex)
												for (int i = 0; i < goodsCfg.Get_RewardsCount(); i++)
												{
													// Each configured reward becomes its own Reward and
													// is merged into the running total. For example, 2
													// units of goods with rewards A and B merge A, B, A,
													// B.
													Reward tmpReward = new Reward();
													tmpReward.fromClientServerCommon(goodsCfg.Get_RewardsByIndex(i));
													reward.megerReward(tmpReward);
												}
												
												CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
												crsGetReward.mergeReward(reward);
												// The summed reward is both granted to the player
												// and reported to the client through crsForClient.
												CostAndRewardManager.addReward(playerNode, reward, cd, 21003);

												crsForClient.megerCostAndRewardAndSync(crsGetReward);
												builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
												
												// The goods reply is built after buyPrivateGoods has
												// run on the same goods object.
												builder.setGoods(GuildUtil.genNetProtoBuilder_GuildPrivateGoods(goodsId, goods, goodsCfg, guild, playerNode));
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			// 解锁玩家节点
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
	
	/***
	 * 检查配置表中的购买限制条件, 不满足的条件返回对应的错误码
	 * @param playerNode
	 * @param guild
	 * @param goodsCfg
	 * @return
	 */
	private int checkLimit(PlayerNode playerNode, Guild guild, GuildPrivateShopConfig.GuildPrivateGoods goodsCfg)
	{
		// Returned unchanged when no limits are configured or when all of them pass.
		int result = 1245609;
		GuildPlayer guildPlayer = playerNode.getGamePlayer().getGuildPlayer();
		// Every limit is checked with no early exit, because the inner break only leaves the
		// switch. When several limits fail, the last failing one in config order sets the code.
		// Types 1, 2 and 4 compare guild level, player level and total contribution against the
		// limit value; any other type is ignored.
		for (int i = 0; i < goodsCfg.Get_LimitInfosCount(); i ++)
		{
			GuildPrivateShopConfig.LimitInfo limitInfo = goodsCfg.Get_LimitInfosByIndex(i);
			
			int limitValue = limitInfo.get_LimitValue();
			switch (limitInfo.get_LimitType())
			{
				case 1:
					if (guild.getGuildLevel() < limitValue)
					{
						result = 9634217;
						break;
					}
					break;
				case 2:
					if (playerNode.getGamePlayer().getLevel() < limitValue)
					{
						result = 8585641;
						break;
					}
					break;
				case 4:
					if (guildPlayer.getTotalContribution() < limitValue)
					{
						result = 11731369;
						break;
					}
					break;
				default:
					break;
			}
		}
		
		return result;
	}
}
