/*
 * Opens a new position for the player. Under the player lock it checks that the position is not
 * already open, that the position config and its entry for the requested id exist, and that the
 * player's VIP level and level reach the entry's thresholds. The configured costs are then checked
 * and, only if all can be paid, consumed before PositionMgr.addPosition creates the position. The
 * response always carries crsForClient, which holds the shortfall on a failed cost check, the
 * consumed costs on success, and nothing on any other failure.
 */
package com.jalrevex.corgi.server.gameserver.position.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.PositionConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_OpenPositionReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_OpenPositionReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_OpenPositionReq       req               = (GameProtocolsForClient.CG_OpenPositionReq)message.getProtoBufMessage();

		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_OpenPositionRes.Builder builder         = GameProtocolsForClient.GC_OpenPositionRes.newBuilder();
		Protocol                                        protocol          = new Protocol(196639);

		builder.setCallback(req.getCallback());

		int                                             playerId          = sender.getClientUID().getPlayerID();
		ConfigDatabase                                  cd                = CfgDB.getPlayerConfig(playerId);
		// Collects what is reported back. It is put into the response on every path at the end,
		// even after an early failure.
		CostAndRewardAndSync                            crsForClient      = new CostAndRewardAndSync();

		int                                             result            = 1245215;

		logger.info("recv CG_OpenPositionReq, playerId = {}", playerId);

		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode != null && playerNode.getPlayerInfo() != null)
			{
				// Positions are keyed by id, so an id already in the map means the position is
				// open and nothing is charged.
				if (playerNode.getPlayerInfo().getPositionData().getPositions().containsKey(req.getPositionId()))
				{
					// 已经开启该阵位
					result = 3342367;
				}
				else
				{
					// A missing config and a missing entry for the id give the same result,
					// 4390943.
					PositionConfig positionConfig = cd.get_PositionConfig();

					if (positionConfig == null)
					{
						// 配表错误
						result = 4390943;
					}
					else
					{
						PositionConfig.Position positionCfg = positionConfig.GetPositionById(req.getPositionId());

						// VIP level is tested before level, so a player short on both gets the VIP
						// result. With open VIP 3 and level 30, a player at VIP 2 and level 20
						// gets 5439519.
						if (positionCfg == null)
						{
							// 配表错误
							result = 4390943;
						}
						else if (playerNode.getGamePlayer().getVipLevel() < positionCfg.get_OpenVipLevel())
						{
							// VIP等级不足
							result = 5439519;
						}
						else if (playerNode.getGamePlayer().getLevel() < positionCfg.get_OpenLevel())
						{
							// 等级不足
							result = 6488095;
						}
						else
						{
							// 消耗检查
							ArrayList<Cost> costs = new ArrayList<Cost>();
							// One Cost is built per configured cost entry, in config order.
							for (int i = 0; i < positionCfg.Get_CostsCount(); i++)
							{
								costs.add(Cost.fromClientServerCommon(positionCfg.Get_CostsByIndex(i), 1.0F, 1));
							}

							// Passed in empty. After a failed check it is set as the not-enough
							// cost reported to the client.
							Cost costNotEnough = new Cost();
							if (CostAndRewardManager.checkCosts(playerNode, costs, cd, 10800, costNotEnough) == false)
							{
								// 消耗不足
								crsForClient.setNotEnoughCost(costNotEnough);
								result = 7536671;
								builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
							}
							else
							{
								// 扣除消耗
								CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
								// Check and consume run under the same player lock, with the same
								// costs list and the same 10800 argument.
								CostAndRewardManager.consumeCosts(playerNode, costs, cd, 10800, 0, 0);
								crsForCost.setCosts(costs);
								// The consumed costs are merged into crsForClient so the response
								// reports what was spent.
								crsForClient.megerCostAndRewardAndSync(crsForCost);

								// 开启成功刷库
								PositionMgr.addPosition(playerNode, req.getPositionId());
								// Read back from the map after addPosition, so the response
								// describes the position as stored.
								Position position = playerNode.getPlayerInfo().getPositionData().getPositions().get(req.getPositionId());
								builder.setPositions(position.toProtoBuffer(playerNode));
							}
						}
					}
				}
			}
			else
			{
				logger.warn("get playerInfo failed, playerId = {}", playerId);
				result = 2293791;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		builder.setResult(result);
		builder.setCallback(req.getCallback());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
