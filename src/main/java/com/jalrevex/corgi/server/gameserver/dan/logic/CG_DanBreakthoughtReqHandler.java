/*
 * Handles a client request to break through one dan, identified by guid. Under the player's lock
 * it validates the request against config and player state, checks money and then all costs, and
 * consumes them. It then applies a config-chosen outcome to the dan's level and tier, saves the
 * dan when it changed, logs the step and recomputes power. After unlocking it sends exactly one
 * reply carrying the result code, the dan when updated, and the cost sync.
 */
package com.jalrevex.corgi.server.gameserver.dan.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.DanConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.corgi.server.gameserver.dan.db.DanInfoDB;
import com.jalrevex.corgi.server.gameserver.dan.util.DanUtil;
import com.jalrevex.gamedata.player.PlayerAttributeMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.genplayer.PowerMgr;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_DanBreakthoughtReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_DanBreakthoughtReqHandler.class);

	public CG_DanBreakthoughtReqHandler()
	{

	}

	/**
	 * Raises a dan's breakthrough tier and level from config. It checks, in order: player,
	 * function open, config, dan, tier cap, breakthrough detail, minimum level, money, and then
	 * all costs. Each failure replaces result, and the reply is sent after the lock is released.
	 */
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_DanBreakthoughtReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_DanBreakthoughtReq request = (GameProtocolsForClient.CG_DanBreakthoughtReq)
										message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_DanBreakthoughtRes.Builder builder = GameProtocolsForClient.GC_DanBreakthoughtRes.newBuilder();
		// The reply is created up front, so every path, including each failure, ends in the same
		// single send.
		Protocol protocol = new Protocol(196955);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// Every failure branch overwrites this starting value, so it reaches the reply unchanged
		// only when the breakthrough completes.
		int result = 1245531;

		// Config is fetched before the lock is taken and is used for every later check.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		Guid guid = Guid.genNewGuid(request.getGuid());

		PlayerNode playerNode = null;
		// The lock is taken before the try, so the finally only releases a lock that was acquired;
		// every read or change of player state happens while it is held.
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			// Player info is needed as well as the node, because the dan is read from it.
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342683;
			}
			else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 59))
			{
				result = 4391259;
			}
			else
			{
				DanConfig danConfig = cd.get_DanConfig();
				if (danConfig == null)
				{
					result = 5439835;
				}
				else
				{
					Dan dan = playerNode.getPlayerInfo().getDanData().getDan(guid);
					if (dan == null)
					{
						result = 6488411;
					}
					else
					{
						DanConfig.Dan danCfg = danConfig.GetDanById(dan.getResourceId());
						if (danCfg == null)
						{
							result = 7536987;
						}
						else if (dan.getBreakthoughtLevel() >= danConfig.get_MaxBreakthought())
						{
							// 达到最大突破阶级
							result = 8585563;
						}
						else
						{
							// Breakthrough info is looked up by the dan's current tier, and detail
							// is looked up by its current level; a missing entry at either step
							// ends the request.
							DanConfig.BreakthoughtInfo breakthoughtInfoCfg = danCfg.GetBreakthoughtInfoByBreakthought(dan.getBreakthoughtLevel());
							if (breakthoughtInfoCfg == null)
							{
								result = 9634139;
							}
							else
							{
								// 品级突破配置：对应品级，对应等级
								DanConfig.BreakthoughtDetial breakthoughtDetialCfg = breakthoughtInfoCfg.GetBreakthoughtDetialByLevel(dan.getLevel());
								if (breakthoughtDetialCfg == null)
								{
									result = 10682715;
								}
								// 当前品级等级，未达到开放的突破品阶
								else if (dan.getLevel() < breakthoughtInfoCfg.get_MinLevel())
								{
									// For example, a dan at level 9 is rejected when this tier's
									// minimum level is 10.
									result = 11731291;
								}
								else
								{
									// 资源开销
									ArrayList<Cost> costs = new ArrayList<Cost>();
									// The same object is passed to both checkCosts calls and is
									// then placed in the reply's sync as the not-enough cost.
									Cost costNotEnough = new Cost();
									// Holds only the consumed costs, which are merged into the
									// client sync after consumption.
									CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
									
									ClientServerCommon.Cost moneyCost = breakthoughtInfoCfg.get_MoneyCost();
									if(moneyCost == null)
									{
										result = 12779867;
									}
									else
									{
										// Unlike the attribute refresh, costs here are not
										// multiplied by any count.
										costs.add(new Cost(moneyCost.get_id(), moneyCost.get_count() ));
										
										// Money is checked alone first, so a money shortfall gets
										// its own result code.
										if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 20005, costNotEnough))
										{
											crsForClient.setNotEnoughCost(costNotEnough);
											builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

											result = 13828443;
										}
										else
										{
											for (int i = 0; i < breakthoughtInfoCfg.Get_CostsCount(); ++i)
											{
												// The list already holds the money entry, so this
												// second check covers money plus every config cost;
												// with two config items, three entries are checked.
												costs.add(new Cost(breakthoughtInfoCfg.Get_CostsByIndex(i).get_id(), breakthoughtInfoCfg.Get_CostsByIndex(i).get_count()));
											}
											if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 20005, costNotEnough))
											{
												crsForClient.setNotEnoughCost(costNotEnough);
												builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
												result = 14877019;
											}
											else
											{
												// A null outcome stops the request before any cost
												// is consumed.
												DanConfig.BreakthoughtResult breakthoughtResult = DanUtil.getResultAfterBreakthought(breakthoughtDetialCfg);
												if (breakthoughtResult == null)
												{
													result = 15925595;
												}
												else
												{
													// The old values are kept for the log entry and to
													// decide whether to persist.
													int breakthoughtBefore = dan.getBreakthoughtLevel();
													int levelBefore = dan.getLevel();
													// 扣除资源
													crsForCost.setCosts(costs);
													
													// Costs are consumed only after both checks pass and
													// an outcome exists, and before the dan's values
													// change.
													CostAndRewardManager.consumeCosts(playerNode, costs, cd, 20005, 0, 0);
													crsForClient.megerCostAndRewardAndSync(crsForCost);
													// 设置最新品级
													dan.setLevel(breakthoughtResult.get_LevelAfter());
													// Tier and level are copied straight from the
													// outcome, which may leave either unchanged.
													dan.setBreakthoughtLevel(breakthoughtResult.get_BreakthoughtAfter());

													// 只在突破到新阶级的时候修正属性数量
													if ((breakthoughtBefore < dan.getBreakthoughtLevel()) && DanUtil.fixDanAttributesCount(dan) == false)
													{
														// Because && short-circuits, the attribute fix runs
														// only when the tier rose. This branch skips the log
														// entry and the power update that the success branch
														// performs.
														result = 16974171;
														// 资源已扣除，品级已变更，仍需持久化并同步
														logger.error("fixDanAttributesCount failed, playerId = {}, danResourceId = {}", playerId, dan.getResourceId());
														builder.setDan(dan.toProtoBuffer());
														DanInfoDB.updateDanInfo(playerNode);
													}
													else
													{
														builder.setDan(dan.toProtoBuffer());
														builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
														
														// 个人数据库持久化
														if (levelBefore != dan.getLevel() || breakthoughtBefore != dan.getBreakthoughtLevel())
														{
															// For example, an outcome equal to the old level and
															// tier skips this write, but the step is still
															// logged and power is still recalculated.
															DanInfoDB.updateDanInfo(playerNode);
														}
														
														BPUtil.dantp(playerNode, dan.getResourceId(), breakthoughtBefore, levelBefore, dan.getBreakthoughtLevel(), dan.getLevel());
														
														// Power is recalculated from the updated dan and
														// stored truncated to an int.
														float power = PowerMgr.calPower(playerNode, cd);
														PlayerAttributeMgr.setPlayerPower(playerNode, (int) power);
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
			}
		}
		finally
		{
			// The lock is released even if a step above throws, in which case the reply below is
			// never sent.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		// Setting the sync again overrides any earlier set, so the reply carries crsForClient's
		// final state: the not-enough cost on a failed check, or the merged consumed costs on
		// success.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		protocol.setProtoBufMessage(builder.build());
		// The reply is sent only after the player lock has been released.
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
