/*
 * Answers a player's request for the Zentia exchange goods of the current activity. Under the
 * player's lock it checks the player data, the Zentia config, whether the function is open,
 * whether the activity has started, the activity config and the player level. When all of these
 * pass, it turns each configured exchange good into a protocol entry with its id, cost and reward,
 * and adds the rank-open flag. The first failing check sets the result code and skips the rest.
 * The response is sent after the lock is released.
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
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryZentiaGoodReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryZentiaGoodReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryZentiaGoodReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_QueryZentiaGoodReq req = (GameProtocolsForClient.CG_QueryZentiaGoodReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryZentiaGoodRes.Builder res = GameProtocolsForClient.GC_QueryZentiaGoodRes.newBuilder();
		Protocol response = new Protocol(196919);
		res.setCallback(req.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// stays at the success code unless a check below fails
		int result = 1245495;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;

		// The player's lock covers the lookup and the list build; the finally block releases it
		// even if a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try {
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null) {
				result = 3342647;
			}
			else
			{
				ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
				if(null == zentiaCfg)
				{
					result = 4391223;
				}
				else if(!ZentiaUtil.isFunctionOpen(cd))
				{
					result = 6488375;
				}
				else if(!ZentiaActivityUtil.isActivityStart())
				{
					result = 7536951;
				}
				else
				{
					// The activity number comes from the shared ZentiaMgr instance, so every
					// request looks up the same activity's goods.
					int activityId = ZentiaMgr.getInstance().getActivityNum();
					ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaCfg.GetZentiaActivityByActivityNum(activityId);
					if(null == zentiaActivityCfg)
					{
						result = 5439799;
					}
					else if(!ZentiaUtil.isLevelEnough(playerNode, zentiaActivityCfg))
					{
						result = 8585527;
					}
					else
					{
						// Runs after the level check and before the goods are built.
						ZentiaUtil.activityChange(playerNode, cd, true);
						
						// Builds one entry per configured good in config index order, from 0 up to
						// count minus 1. A count of zero gives an empty list, and the result still
						// counts as success.
						List<CommonProtocols.ZentiaGood> zentiaGoods = new ArrayList<CommonProtocols.ZentiaGood>();
						for(int i = 0; i < zentiaActivityCfg.Get_ZentiaExchangeGoodsCount(); i ++)
						{
							ZentiaConfig.ZentiaExchangeGood zentiaGoodCfg = zentiaActivityCfg.Get_ZentiaExchangeGoodsByIndex(i);
							CommonProtocols.ZentiaGood.Builder zentiaGoodBuilder = CommonProtocols.ZentiaGood.newBuilder();
							zentiaGoodBuilder.setExchangeGoodId(zentiaGoodCfg.get_ExchangeGoodId());
							// The cost is rebuilt from the config's id and count, and the reward
							// is converted through Reward, so both reach the client in protocol
							// form.
							zentiaGoodBuilder.setCost(new Cost(zentiaGoodCfg.get_Cost().get_id(),zentiaGoodCfg.get_Cost().get_count()).toProtobuf());
							Reward reward = new Reward();
							reward.fromClientServerCommon(zentiaGoodCfg.get_Reward());
							zentiaGoodBuilder.setReward(reward.toProtobuf());
							zentiaGoods.add(zentiaGoodBuilder.build());
						}

						res.addAllZentiaGoods(zentiaGoods);
						
						// The rank flag is set only on this success path and is read through the
						// same get_ZentiaConfig call that produced zentiaCfg.
						boolean isRankOpen = cd.get_ZentiaConfig().get_RankIsOpen();
						res.setIsRankOpen(isRankOpen);
					}
				}
			}
		}finally{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Set after the lock is released; on failure the goods list stays empty and the rank flag
		// is not set.
		res.setResult(result);

		response.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
