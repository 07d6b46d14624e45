/*
 * Handles a client request to buy one zentia goods entry by id. While the player is locked, it
 * runs a chain of checks: player loaded, zentia config present, function open, activity started,
 * config found for the server's current activity number, and player level. It then refreshes the
 * player's activity data, checks and deducts the good's configured cost, and grants its configured
 * reward. Each failed check sets its own result code. The response carries the result, the cost
 * and reward sync and, on success, a description of the good, and it is sent after the lock is
 * released.
 */
package com.jalrevex.corgi.server.gameserver.zentia.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_BuyZentiaGoodReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_BuyZentiaGoodReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_BuyZentiaGoodReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_BuyZentiaGoodReq request = (GameProtocolsForClient.CG_BuyZentiaGoodReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_BuyZentiaGoodRes.Builder builder = GameProtocolsForClient.GC_BuyZentiaGoodRes.newBuilder();
		Protocol protocol = new Protocol(196921);
		builder.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Starting value, kept only when every check passes; each failing branch overwrites it
		// with its own code.
		int result = 1245497;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		int goodsId = request.getGoodsId();

		PlayerNode playerNode = null;

		// Every read and change of the player happens between lock and unlock. The finally block
		// releases the lock even if a step throws, and the reply is built only afterwards.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342649;
			}
			else
			{
				// 是否开启
				ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
				if (zentiaCfg == null)
				{
					result = 4391225;
				}
				else if (!ZentiaUtil.isFunctionOpen(cd))
				{
					result = 6488377;
				}
				// 活动是否开始
				else if (!ZentiaActivityUtil.isActivityStart())
				{
					result = 7536953;
				}
				else
				{
					// The activity config is chosen by the server-wide activity number in
					// ZentiaMgr, not by any value stored on the player.
					ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaCfg.GetZentiaActivityByActivityNum(ZentiaMgr.getInstance().getActivityNum());
					if (zentiaActivityCfg == null)
					{
						result = 5439801;
					}
					// 等级是否足够
					else if (!ZentiaUtil.isLevelEnough(playerNode, zentiaActivityCfg))
					{
						result = 8585529;
					}
					else
					{
						// 检查数据刷新
						ZentiaUtil.activityChange(playerNode, cd, true);

						// 是否有此道具
						ZentiaConfig.ZentiaExchangeGood zentiaGoodCfg = zentiaActivityCfg.GetZentiaExchangeGoodById(goodsId);
						if (zentiaGoodCfg == null)
						{
							result = 9634105;
						}
						else
						{
							// 是否足够点数兑换道具
							ArrayList<Cost> costs = new ArrayList<Cost>();
							// The price is a single Cost built from the good's configured id and
							// count; 19002 is passed unchanged to the check, consume and reward
							// calls.
							costs.add(new Cost(zentiaGoodCfg.get_Cost().get_id(), zentiaGoodCfg.get_Cost().get_count()));
							Cost notEnoughCost = new Cost();
							CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
							// On a shortage, checkCosts fills notEnoughCost, which goes into the
							// client sync so the reply carries the missing cost; nothing is
							// deducted or granted.
							if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 19002, notEnoughCost))
							{
								crsForClient.setNotEnoughCost(notEnoughCost);
								builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
								result = 10682677;
							}
							else
							{
								// 消耗
								crsForCost.setCosts(costs);
								// Deduction follows a passed check while the player lock is still
								// held.
								CostAndRewardManager.consumeCosts(playerNode, costs, cd, 19002, 0, 0);
								crsForClient.megerCostAndRewardAndSync(crsForCost);

								// 奖励
								Reward reward = new Reward();
								reward.fromClientServerCommon(zentiaGoodCfg.get_Reward());
								CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
								CostAndRewardManager.addReward(playerNode, reward, cd, 19002);
								crsGetReward.mergeReward(reward);
								crsForClient.megerCostAndRewardAndSync(crsGetReward);

								builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

								// 协议填充
								CommonProtocols.ZentiaGood.Builder zentiaGoodBuilder = CommonProtocols.ZentiaGood.newBuilder();
								zentiaGoodBuilder.setExchangeGoodId(zentiaGoodCfg.get_ExchangeGoodId());
								zentiaGoodBuilder.setCost(new Cost(zentiaGoodCfg.get_Cost().get_id(), zentiaGoodCfg.get_Cost().get_count()).toProtobuf());
								// A second Reward is built from the same config only for the
								// response description, separate from the one granted above.
								Reward tmpReward = new Reward();
								tmpReward.fromClientServerCommon(zentiaGoodCfg.get_Reward());
								zentiaGoodBuilder.setReward(tmpReward.toProtobuf());

								builder.setZentiaGood(zentiaGoodBuilder.build());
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
		// Set again so every reply carries crsForClient: empty when a check failed before the cost
		// step, the shortage after a failed cost check, and costs plus reward on success.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
