/*
 * Handles a client request to open one partner slot. Under the player's lock it runs an ordered
 * chain of checks: the function is open, partner config exists, player level, VIP level, the
 * config's open flag, and the partner is not already open. It then checks and deducts the
 * configured costs and marks the partner open. Each failing check overwrites the result code and
 * skips the rest, so only the first failure is reported. After the lock is released, the response
 * with the callback, result and cost sync is sent back to the sender.
 */
package com.jalrevex.corgi.server.gameserver.partner.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.PartnerConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.partner.data.PartnerManager;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_PartnerOpenReqHandler extends MessageHandler
{

	private static Logger logger = LoggerFactory.getLogger(CG_PartnerOpenReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_PartnerOpenReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_PartnerOpenReq request = (GameProtocolsForClient.CG_PartnerOpenReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_PartnerOpenRes.Builder builder = GameProtocolsForClient.GC_PartnerOpenRes.newBuilder();
		builder.setCallback(request.getCallback());
		
		// Collects the cost sync sent to the client. It stays empty unless the cost check fails or
		// the costs are consumed, and it is serialized into the response on every path.
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		Protocol protocol = new Protocol(196645);
		// Default result code, kept only when every check passes and the partner is opened; every
		// error branch overwrites it.
		int result = 1245221;
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int partnerId = request.getPartnerId();
		
		PlayerNode playerNode = null;
		// The lock spans every read and write of the player node. The finally block releases it
		// even if a check or the deduction throws, and the reply is built only after release.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			// A player that is not loaded here, or has no player info, gets its own error code and
			// no changes are made.
			if(playerNode != null && playerNode.getPlayerInfo() != null)
			{
				//0、功能开放
				if(FunctionOpenUtil.isFunctionOpen(cd, playerNode, 21) == false)
				{
					result = 10682405;
				}
				else
				{
					//1、是否有开启该伙伴的配置
					PartnerConfig cfg_partner = cd.get_PartnerConfig();
					// A missing partner table and an unknown partnerId both map to the same error
					// code, so the client cannot tell them apart.
					if(cfg_partner == null)
					{
						result = 4390949;
					}
					//2、是否有partnerId对应的静态配置
					else
					{
						PartnerConfig.Partner partner_Cfg = cfg_partner.GetPartnerById(partnerId);
						if(partner_Cfg == null)
						{
							result = 4390949;
						}
						//然后开始处理各种状态
						else
						{
							//3、等级阶段是否达标
							if(partner_Cfg.get_RequirePlayerLevel() > playerNode.getGamePlayer().getLevel())
							{
								// Level and VIP requirements are inclusive lower bounds: a
								// required level of 10 rejects a level 9 player but lets a level
								// 10 player through.
								result = 5439525;
							}
							//4、Vip阶段是否达标
							else if(partner_Cfg.get_RequireVipLevel() > playerNode.getGamePlayer().getVipLevel())
							{
								result = 6488101;
							}
							//5、是否设置了开启，否则前端不能开启
							else if(!partner_Cfg.get_IsOpen())
							{
								result = 7536677;
							}
							//6、是否已经是开启状态
							else if(playerNode.getPlayerInfo().getPartnerData().checkPartnerOpen(partnerId))
							{
								// Rejecting a partner that is already open keeps its costs from
								// being charged a second time.
								result = 8585253;
							}
							else
							{
								{
									//7、如果是要扣钱，取数据，从配置获取
									ArrayList<Cost> costs = new ArrayList<Cost>();
									// checkCosts fills this with the cost that could not be
									// covered, so the client can show what is missing.
									Cost notEnoughCost = new Cost();
					
									// Copies each configured cost entry in order; a partner with
									// zero cost entries yields an empty list.
									for(int i=0; i < partner_Cfg.Get_CostsCount(); ++i)
									{
										int costItemId = partner_Cfg.Get_CostsByIndex(i).get_id();
										int costItemCount = partner_Cfg.Get_CostsByIndex(i).get_count();

										Cost cost = new Cost( costItemId,costItemCount);
										costs.add(cost);
									}
									
					
									//8、检查是否够钱，如果不足，下发 notEnoughCost 用于前端友好显示，不够的话不可向下进行
									CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
									// All costs are checked before any is consumed, so a failed
									// check leaves the player's items untouched.
									if(false == CostAndRewardManager.checkCosts(playerNode,costs, cd, 10700,notEnoughCost))
									{
										crsForClient.setNotEnoughCost(notEnoughCost);
										
										builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
										
										result = 9633829;
									}
									else
									{
										//9、花钱
										crsForCost.setCosts(costs);
										// Deduction comes before openPartner, so if consumeCosts
										// throws the partner is never opened and the finally block
										// still releases the lock.
										CostAndRewardManager.consumeCosts(playerNode, costs, cd, 10700, 0,0);
										
										//10、合并多个 MSG_CostAndRewardAndSync
										crsForClient.megerCostAndRewardAndSync(crsForCost);
										
										//11、最后设置
										PartnerManager.openPartner(playerNode, partnerId);
									}
								}
							}
						}
					}
				}
			}
			else
			{
				result = 3342373;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		//13、下发crsForClient，包括消耗的物品
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
