/*
 * Handles a client's paid, manual re-roll of the mysteryer shelf and replies with the new goods
 * and refresh info. Under the player lock it checks the player, function open, config and refresh
 * type, and whether the activity is open. It then applies the activity change and system refresh,
 * so any refresh they trigger happens before the paid one. Only refresh types 1 and 2 go on to the
 * cost check. The cost is then consumed before playerRefresh rebuilds the shelf. The spent cost or
 * the shortfall is collected in one sync object sent with every reply.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MysteryerConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.MysteryerData;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerActivityUtil;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerProtoUtil;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_RefreshMysteryerReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_RefreshMysteryerReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_RefreshMysteryerReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_RefreshMysteryerReq ctsMessage = (GameProtocolsForClient.CG_RefreshMysteryerReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(ctsMessage.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_RefreshMysteryerRes.Builder res = GameProtocolsForClient.GC_RefreshMysteryerRes.newBuilder();
		CostAndRewardAndSync costAndRewardAndSyncForClient = new CostAndRewardAndSync();
		Protocol response = new Protocol(196897);

		res.setCallback(ctsMessage.getCallback());

		// 初始化默认返回值
		int result = 1245473;

		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		// The type is validated twice: first against the config's type set, then narrowed to 1 or
		// 2 after the system refresh.
		int refreshType = ctsMessage.getType();

		PlayerNode player = null;
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			player = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (player == null || player.getPlayerInfo() == null)
			{
				// 玩家不存在
				result = 3342625;
			}
			else if (!FunctionOpenUtil.isFunctionOpen(cd, player, 15))
			{
				// 功能未开放
				result = 7536929;
			}
			else
			{
				// A missing config and an unknown refresh type are rejected before the player's
				// mysteryer data is touched.
				MysteryerConfig mysterConfig = cd.get_MysteryerConfig();
				if (mysterConfig == null)
				{
					// 配置文件不存在
					result = 4391201;
				}
				else if (!MysteryerConfig._RefreshType.isValidType(refreshType))
				{
					// 刷新类型不存在
					result = 6488353;
				}
				else
				{
					MysteryerData myData = player.getPlayerInfo().getMysteryerData();

					// 判断活动，不需要检测存在性
					if (!MysteryerActivityUtil.isActivityOpen(cd))
					{
						result = 9634081;
					}
					else
					{
						// 检查活动切换以及系统刷新，需要在活动处于已经开启的状态
						MysteryerUtil.activityChange(player, cd, true);
						MysteryerUtil.systemRefresh(player, cd);

						// 刷新类型不合法
						if (refreshType != 1 && refreshType != 2)
						{
							// 只允许手动刷新
							result = 8585505;
						}
						else
						{
							// Only types 1 and 2 reach here. A null refresh config reuses the
							// result code also set when the whole config is missing.
							MysteryerConfig.Refresh refreshConfig = MysteryerUtil.getPlayerRefreshConfigByType(mysterConfig, refreshType, cd);
							if (refreshConfig == null)
							{
								// 刷新配置不存在
								result = 4391201;
							}
							else
							{
								ArrayList<Cost> costs = new ArrayList<Cost>();
								Cost costNotEnough = new Cost();
								CostAndRewardAndSync costAndRewardAndSync = new CostAndRewardAndSync();

								// 获得消耗以及消耗商品
								costs.add(new Cost(refreshConfig.get_Cost().get_id(), refreshConfig.get_Cost().get_count()));

								// The cost is checked before anything is consumed, so a shortfall
								// changes no player data and returns costNotEnough to the client.
								if (!CostAndRewardManager.checkCosts(player, costs, cd, 17001, costNotEnough))
								{
									costAndRewardAndSyncForClient.setNotEnoughCost(costNotEnough);
									res.setCostAndRewardAndSync(costAndRewardAndSyncForClient.toProtobuf());
									result = 5439777;
								}
								else
								{
									costAndRewardAndSync.setCosts(costs);

									// Consumption happens before playerRefresh, so the shelf is
									// rebuilt only after the player has paid.
									CostAndRewardManager.consumeCosts(player, costs, cd, 17001, 0, 0);

									costAndRewardAndSyncForClient.megerCostAndRewardAndSync(costAndRewardAndSync);

									// 更新数据
									MysteryerUtil.playerRefresh(player, cd, refreshType);

									// 设置返回的协议
									res.addAllGoods(MysteryerProtoUtil.getGoodsToProtoBuf(myData, mysterConfig));
									// Goods and refresh info are both built after playerRefresh,
									// so the reply shows the new shelf and updated refresh state.
									res.addAllRefreshs(MysteryerUtil.getRefreshInfoProtos(player, cd));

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
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		res.setResult(result);
		// Set for every result after unlocking: spent costs on success, the shortfall on a failed
		// cost check, otherwise an empty sync object.
		res.setCostAndRewardAndSync(costAndRewardAndSyncForClient.toProtobuf());
		response.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
