/*
 * Handles a client request to reroll selected attribute groups on one of the player's dans, and
 * answers with a result code. While holding the player lock it checks, in order: the player,
 * whether the feature is open, the dan config, the dan, the requested ids, and then the refresh
 * cost for the dan's level. Costs are checked twice, first money alone and then money plus the
 * other configured costs, each scaled by the number of ids. Rerolls work on a copy of the
 * attribute list. Costs are consumed, attributes replaced, the dan saved and a log written only if
 * every step succeeded.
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
import com.jalrevex.corgi.server.gameserver.dan.data.DanMgr;
import com.jalrevex.corgi.server.gameserver.dan.db.DanInfoDB;
import com.jalrevex.corgi.server.gameserver.dan.util.DanUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_DanAttributeRefreshReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_DanAttributeRefreshReqHandler.class);

	public CG_DanAttributeRefreshReqHandler()
	{

	}

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_DanAttributeRefreshReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_DanAttributeRefreshReq request = (GameProtocolsForClient.CG_DanAttributeRefreshReq)
											message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_DanAttributeRefreshRes.Builder builder = GameProtocolsForClient.GC_DanAttributeRefreshRes.newBuilder();
		Protocol protocol = new Protocol(196957);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// Starts at the success code. Each failure overwrites it, and later stages run only while
		// it still holds this value, so the first failure is the one reported.
		int result = 1245533;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		String guid = request.getGuid();
		List<Integer> attributeGroupIds = request.getAttributeGroupIdsList();

		PlayerNode playerNode = null;
		// The lock is taken outside the try and released in the finally, so it is freed on every
		// path, including exceptions, before the reply is sent.
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342685;
			}
			else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 59))
			{
				result = 4391261;
			}
			else
			{
				DanConfig danCfg = cd.get_DanConfig();
				if (danCfg == null)
				{
					result = 5439837;
				}
				else
				{
					Dan dan = DanMgr.getDan(Guid.genNewGuid(guid), playerNode);
					if (dan == null)
					{
						result = 6488413;
					}
					else if (attributeGroupIds.size() == 0)
					{
						result = 7536989;
					}
					else
					{
						// Each requested id must already be on the dan and appear only once; for
						// example, ids [4, 4] pass the first check and then fail as a duplicate on
						// the second 4.
						HashSet<Integer> refreshedIds = new HashSet<Integer>();
						for (Integer id : attributeGroupIds)
						{
							if (!dan.getAttributes().contains(id))
							{
								result = 8585565;
								break;
							}
							if (refreshedIds.contains(id))
							{
								result = 9634141;
								break;
							}
							refreshedIds.add(id);
						}

						if (result == 1245533)
						{
							// The refresh price row is chosen by the dan's breakthrough level.
							DanConfig.AttributeRefreshCost attributeRefreshCost = danCfg.GetAttributeRefreshCost(dan.getBreakthoughtLevel());
							if (attributeRefreshCost == null)
							{
								result = 10682717;
							}
							else
							{
								// 资源开销
								int count = attributeGroupIds.size();
								ArrayList<Cost> costs = new ArrayList<Cost>();
								Cost costNotEnough = new Cost();
								CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
								
								//银两基础消耗根据下面消耗的品级属性ID个数来算
								ClientServerCommon.Cost moneyCost = attributeRefreshCost.get_MoneyCost();
								if(moneyCost == null)
								{
									result = 11731293;
								}
								else
								{
									// Each configured count is multiplied by the number of ids;
									// for example, a money count of 100 with 3 ids costs 300.
									costs.add(new Cost(moneyCost.get_id(), moneyCost.get_count() * count));
									// Money is checked on its own first, so a money shortage gets
									// its own result code before the other costs are added to the
									// list.
									if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 20003, costNotEnough))
									{
										crsForClient.setNotEnoughCost(costNotEnough);
										builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
										result = 12779869;
									}
									else
									{
										for (int i = 0; i < attributeRefreshCost.Get_CostsCount(); ++i)
										{
											ClientServerCommon.Cost costCfg = attributeRefreshCost.Get_CostsByIndex(i);
											costs.add(new Cost(costCfg.get_id(), costCfg.get_count() * count));
										}

										// This second check covers the money entry again, together
										// with the other costs.
										if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 20003, costNotEnough))
										{
											crsForClient.setNotEnoughCost(costNotEnough);
											builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
											result = 13828445;
										}
										else
										{
											// Rerolls run on a copy, so a failure partway through
											// leaves the dan's attributes unchanged and takes no
											// cost.
											List<Integer> newAttributeGroupIds = new ArrayList<Integer>();
											for (int id : dan.getAttributes())
												newAttributeGroupIds.add(id);
											// 开始刷新
											for (int id : attributeGroupIds)
											{
												if (!DanUtil.refreshDanAttribute(cd, newAttributeGroupIds, id))
												{
													result = 14877021;
													break;
												}
											}

											if (result == 1245533)
											{
												// 扣除资源
												crsForCost.setCosts(costs);
												// Costs are consumed only after every reroll
												// succeeded, and the dan is then saved with its new
												// attribute list.
												CostAndRewardManager.consumeCosts(playerNode, costs, cd, 20003, 0, 0);
												crsForClient.megerCostAndRewardAndSync(crsForCost);

												dan.setAttributes(newAttributeGroupIds);

												// 更新丹数据库
												DanInfoDB.updateDanInfo(playerNode);
												
												builder.setDan(dan.toProtoBuffer());
												
												BPUtil.danxl(playerNode, dan.getResourceId(), dan.getBreakthoughtLevel());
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
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		// The sync data holds either the shortage reported by a failed cost check or the consumed
		// costs, and it is attached whatever the result.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		
		return HandlerAction.TERMINAL;
	}
}
