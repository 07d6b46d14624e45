/*
 * Answers a player's request for the recent Zentia flow messages. Under the player's lock it
 * checks the player data, the Zentia config, whether the function is open, whether the activity
 * has started, whether it is open for this player, the activity config and the player level. Only
 * when all of these pass does it attach up to the configured number of messages taken from
 * ZentiaMgr. The first failing check sets the result code and skips the rest. The response is sent
 * after the lock is released.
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

public class CG_QueryZentiaFlowMessageReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryZentiaFlowMessageReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryZentiaFlowMessageReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_QueryZentiaFlowMessageReq req = (GameProtocolsForClient.CG_QueryZentiaFlowMessageReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryZentiaFlowMessageRes.Builder res = GameProtocolsForClient.GC_QueryZentiaFlowMessageRes.newBuilder();
		Protocol response = new Protocol(196929);
		res.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// stays at the success code unless a check below fails
		int result = 1245505;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;

		// The player's lock spans the lookup and all checks; the finally block releases it even if
		// a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try {
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null) {
				result = 3342657;
			}
			else
			{
				ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
				if(null == zentiaCfg)
				{
					result = 4391233;
				}
				else if(!ZentiaUtil.isFunctionOpen(cd))
				{
					result = 6488385;
				}
				else if(!ZentiaActivityUtil.isActivityStart())
				{
					result = 7536961;
				}
				else
				{
					// activityId first holds the configured activity id, used only for the
					// per-player open check. It is then overwritten with the ZentiaMgr activity
					// number, and that number is what selects the activity config.
					int activityId = zentiaCfg.get_ActivityId();
					// This per-player open check is the one step the other Zentia handlers here
					// lack, and failing it returns its own code before any activity config is
					// looked up.
					if(!ZentiaActivityUtil.isActivityOpen(playerNode,activityId))
					{
						result = 9634113;
					}
					else
					{
						activityId = ZentiaMgr.getInstance().getActivityNum();
						ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaCfg.GetZentiaActivityByActivityNum(activityId);
						if(null == zentiaActivityCfg)
						{
							result = 5439809;
						}
						else if(!ZentiaUtil.isLevelEnough(playerNode, zentiaActivityCfg))
						{
							result = 8585537;
						}
						else
						{
							// Called only after the level check passes and before the messages are
							// fetched.
							ZentiaUtil.activityChange(playerNode, cd, true);
							// The configured cache count is passed straight to getFlowMessage as
							// the number of messages requested.
							int flowMessageCount = zentiaCfg.get_FlowMessageCacheCount();
							res.addAllFlowMessages(ZentiaMgr.getInstance().getFlowMessage(flowMessageCount));
						}
					}
				}
			}
		}finally{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Set after the lock is released; on failure the message list stays empty.
		res.setResult(result);

		response.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
