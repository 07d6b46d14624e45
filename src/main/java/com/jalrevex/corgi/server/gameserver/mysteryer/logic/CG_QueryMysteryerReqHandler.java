/*
 * Answers a client's query for the mysteryer shelf with the player's current goods, refresh info
 * and, when the current activity asks for it, an item id to delete. Under the player lock it runs
 * the same check cascade as the other mysteryer handlers: player, function open, config, activity
 * open. It then applies the activity change and system refresh before reading any data. Nothing is
 * charged; the reply always carries a result code.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryMysteryerReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryMysteryerReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryMysteryerReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryMysteryerReq ctsMessage = (GameProtocolsForClient.CG_QueryMysteryerReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(ctsMessage.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryMysteryerRes.Builder res = GameProtocolsForClient.GC_QueryMysteryerRes.newBuilder();
		Protocol response = new Protocol(196895);

		res.setCallback(ctsMessage.getCallback());

		// 初始化默认返回值
		int result = 1245471;

		// Only failure branches reassign result, so its initial value reaches the client when the
		// query succeeds.
		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode player = null;
		// Lock and read happen in one try block; the finally unlocks on every exit.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			player = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (player == null || player.getPlayerInfo() == null)
			{
				// 玩家不存在
				result = 3342623;
			}
			else if (!FunctionOpenUtil.isFunctionOpen(cd, player, 15))
			{
				// 功能未开放
				result = 5439775;
			}
			else
			{
				MysteryerConfig mysterConfig = cd.get_MysteryerConfig();
				if (mysterConfig == null)
				{
					// 配置文件不存在
					result = 4391199;
				}
				else
				{
					MysteryerData myData = player.getPlayerInfo().getMysteryerData();

					// 判断活动，不需要检测存在性
					if (!MysteryerActivityUtil.isActivityOpen(cd))
					{
						result = 6488351;
					}
					else
					{
						// 检查活动切换以及系统刷新，需要在活动处于已经开启的状态
						MysteryerUtil.activityChange(player, cd, true);
						// Both refreshes run first so the goods and refresh lists below reflect
						// any activity switch or scheduled refresh.
						MysteryerUtil.systemRefresh(player, cd);

						res.addAllGoods(MysteryerProtoUtil.getGoodsToProtoBuf(myData, mysterConfig));
						// Refresh info is built from the player and config, not from myData.
						res.addAllRefreshs(MysteryerUtil.getRefreshInfoProtos(player, cd));

						// 如果需要刷除道具数量，则发送
						int actitityNum = MysteryerActivityUtil.getActivityNum(cd);
						// The activity entry is chosen by the current activity number.
						// deleteItemId is set only when that entry's IsDelItem flag is true and is
						// otherwise left out of the reply.
						MysteryerConfig.MysteryActivity currentMA = mysterConfig.GetMysteryActivityByNum(actitityNum);
						if (currentMA.get_IsDelItem())
						{
							res.setDeleteItemId(currentMA.get_ItemId());
						}

						// 刷新客户端的活动提示
						player.getPlayerInfo().getAssisantData().getMysteryer().notifyObservers();
					}
				}
			}
		}
		finally
		{
			// Always released, whatever branch ran or if a step threw.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		res.setResult(result);
		response.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
