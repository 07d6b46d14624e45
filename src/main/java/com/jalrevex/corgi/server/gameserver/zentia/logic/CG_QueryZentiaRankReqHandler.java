/*
 * Answers a player's request for the Zentia rank list. Under the player's lock it checks the
 * player data, the Zentia config, whether the function is open, whether the rank is open, whether
 * the activity has started, the activity config and the player level. When all of these pass, it
 * sends the rank description, the player's total points and the rank entries built by ZentiaMgr
 * for the activity config. The first failing check sets the result code and skips the rest. The
 * response is sent after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.zentia.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryZentiaRankReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryZentiaRankReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryZentiaRankReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_QueryZentiaRankReq req = (GameProtocolsForClient.CG_QueryZentiaRankReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryZentiaRankRes.Builder res = GameProtocolsForClient.GC_QueryZentiaRankRes.newBuilder();
		Protocol response = new Protocol(196927);
		res.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// stays at the success code unless a check below fails
		int result = 1245503;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;

		// The player's lock covers the lookup and all reads; the finally block releases it even if
		// a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try {
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null) {
				result = 3342655;
			}
			else
			{
				ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
				if(null == zentiaCfg)
				{
					result = 4391231;
				}
				else if(!ZentiaUtil.isFunctionOpen(cd))
				{
					result = 6488383;
				}
				else
				{
					// The rank-open flag is checked before the activity start, so a closed rank is
					// reported even when no activity has started.
					boolean isRankOpen = cd.get_ZentiaConfig().get_RankIsOpen();
					if(false == isRankOpen)
					{
						result = 9634111;
					}
					else if(!ZentiaActivityUtil.isActivityStart())
					{
						result = 7536959;
					}
					else
					{
						int activityId = ZentiaMgr.getInstance().getActivityNum();
						ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaCfg.GetZentiaActivityByActivityNum(activityId);
						if(null == zentiaActivityCfg)
						{
							result = 5439807;
						}
						else if(!ZentiaUtil.isLevelEnough(playerNode, zentiaActivityCfg))
						{
							result = 8585535;
						}
						else
						{
							// Runs after every check has passed and before the player's total is
							// read for the response.
							ZentiaUtil.activityChange(playerNode, cd, true);
							
							res.setDesc(zentiaActivityCfg.get_RankDesc());
							// The player's own total goes alongside the list, so the client gets
							// it even when the player has no entry in the rank list.
							res.setTotalZentiaPoint(playerNode.getPlayerInfo().getZentiaData().getTotalZentiaPoint());
							// The rank list is built from the same activity config whose rank
							// description was just set.
							res.addAllZentiaRanks(ZentiaMgr.getInstance().getRankList(zentiaActivityCfg));
						}
					}
				}
			}
		}finally{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		res.setResult(result);

		response.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
