/*
 * Handles a client request to complete one exchange slot, named by exchange id and index, paying
 * with costs the client lists. Under the player lock, it checks the player, the zentia config, the
 * function switch, the activity start, the player's activity state, the activity config and the
 * player's level. It then refreshes the player's data, finds the slot and refuses it if it is
 * already exchanged. Next it checks the client's costs against the slot's configured options and
 * the player's holdings, deducts them, marks the slot exchanged, calls
 * ZentiaUtil.addActivedTimesWhenExchange, grants the rewards and queues the write through
 * ZentiaDB.updateZentia. The reply is sent after unlocking.
 */
package com.jalrevex.corgi.server.gameserver.zentia.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.CostAsset;
import ClientServerCommon.ItemEx;
import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaData;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.gameserver.zentia.data.struct.ZentiaExchange;
import com.jalrevex.corgi.server.gameserver.zentia.db.ZentiaDB;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_ExchangeZentiaItemReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_ExchangeZentiaItemReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_ExchangeZentiaItemReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_ExchangeZentiaItemReq request = (GameProtocolsForClient.CG_ExchangeZentiaItemReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_ExchangeZentiaItemRes.Builder builder = GameProtocolsForClient.GC_ExchangeZentiaItemRes.newBuilder();
		Protocol protocol = new Protocol(196915);
		builder.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Kept only when all checks pass; every failing branch replaces it.
		int result = 1245491;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		int exchangeId = request.getExchangeId();
		int index = request.getIndex();
		// The costs come from the client and are parsed before the lock; they are accepted only
		// after isMeetCostRequirement matches them against the configured options below.
		ArrayList<Cost> costs = Cost.generateCostListFromProtoBuf(request.getCostsList());

		PlayerNode playerNode = null;

		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342643;
			}
			else
			{
				ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
				if (zentiaCfg == null)
				{
					result = 4391219;
				}
				// 是否开启
				else if (!ZentiaUtil.isFunctionOpen(cd))
				{
					result = 7536947;
				}
				else if (!ZentiaActivityUtil.isActivityStart())
				{
					result = 8585523;
				}
				else
				{
					int activityId = zentiaCfg.get_ActivityId();
					// Besides the global start check, the activity with the config's activity id
					// must also be open for this player.
					if (!ZentiaActivityUtil.isActivityOpen(playerNode, activityId))
					{
						result = 10682675;
					}
					else
					{
						ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaCfg.GetZentiaActivityByActivityNum(ZentiaMgr.getInstance().getActivityNum());
						if (zentiaActivityCfg == null)
						{
							result = 5439795;
						}
						else if (!ZentiaUtil.isLevelEnough(playerNode, zentiaActivityCfg))
						{
							result = 9634099;
						}
						else
						{
							ZentiaConfig.ZentiaExchange exchangeCfg = zentiaCfg.GetZentiaExchangeByExchangeId(exchangeId);
							if (exchangeCfg == null)
							{
								result = 6488371;
							}
							else
							{
								ZentiaData zentiaData = playerNode.getPlayerInfo().getZentiaData();

								// 检查数据刷新
								ZentiaUtil.activityChange(playerNode, cd, true);
								// Both refreshes run before the slot lookup, so the lookup and the
								// already-exchanged check see the player's data after any refresh.
								ZentiaUtil.systemRefresh(playerNode, zentiaCfg, zentiaActivityCfg, cd);

								// A null slot gives one code and a slot whose flag is already set
								// gives another, so each slot is paid for at most once while its
								// flag stays set.
								ZentiaExchange zentiaExchange = zentiaData.checkAndGetZentiaExchange(exchangeId, index);
								if (zentiaExchange == null)
								{
									result = 11731251;
								}
								else if (zentiaExchange.isAlreadyExchanged())
								{
									result = 12779827;
								}
								else
								{
									List<ItemEx> itemExs = new ArrayList<ItemEx>();
									// The configured item costs and asset costs are copied into
									// lists so isMeetCostRequirement can compare them with the
									// client's chosen costs; a mismatch is rejected before the
									// holdings check.
									for (int i = 0; i < exchangeCfg.Get_CostsCount(); i++)
									{
										itemExs.add(exchangeCfg.Get_CostsByIndex(i));
									}

									List<CostAsset> costAssets = new ArrayList<CostAsset>();
									for (int i = 0; i < exchangeCfg.Get_CostAssetsCount(); i++)
									{
										costAssets.add(exchangeCfg.Get_CostAssetsByIndex(i));
									}
									if (!CostAndRewardManager.isMeetCostRequirement(costs, itemExs, costAssets, cd, playerNode))
									{
										result = 13828403;
									}
									else
									{
										Cost notEnoughCost = new Cost();
										CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
										// checkCosts then tests the player's holdings; on a
										// shortage, notEnoughCost goes to the client and no data
										// changes.
										if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 19000, notEnoughCost))
										{
											crsForClient.setNotEnoughCost(notEnoughCost);
											builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
											result = 14876979;
										}
										else
										{
											// 消耗
											crsForCost.setCosts(costs);
											CostAndRewardManager.consumeCosts(playerNode, costs, cd, 19000, 0, 0);
											crsForClient.megerCostAndRewardAndSync(crsForCost);

											// 兑换
											zentiaExchange.setAlreadyExchanged(true);

											// 累计活动期间私有兑换奖励
											ZentiaUtil.addActivedTimesWhenExchange(playerNode, cd, zentiaExchange, zentiaCfg, zentiaActivityCfg, exchangeCfg);

											// 奖励
											Reward reward = new Reward();
											// The exchange's reward and its zentia reward are both
											// loaded into one Reward object, which is then granted
											// once and merged into the sync.
											reward.fromClientServerCommon(exchangeCfg.get_Reward());
											reward.fromClientServerCommon(exchangeCfg.get_ZentiaReward());

											CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
											CostAndRewardManager.addReward(playerNode, reward, cd, 19000);
											crsGetReward.mergeReward(reward);
											crsForClient.megerCostAndRewardAndSync(crsGetReward);

											builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
											// The zentia row is written only on this success path,
											// after the slot flag and rewards are set and while
											// the lock is still held.
											ZentiaDB.updateZentia(playerNode);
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
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		builder.setResult(result);
		// Set again so failure replies also carry crsForClient, which holds the shortage after a
		// failed cost check and is empty after earlier failures.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
