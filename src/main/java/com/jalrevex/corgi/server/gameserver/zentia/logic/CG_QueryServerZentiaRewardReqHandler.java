/*
 * Answers a player's query about the server-wide Zentia rewards. Under the player's lock it runs a
 * chain of checks on player data, Zentia config, function open, activity started, activity config
 * and player level. Only when all of them pass does it fill in the server point total, the
 * player's total, the config description and the reward entries built by ZentiaMgr. The first
 * failing check sets the result code and the rest are skipped. The response is sent after the lock
 * is released; on failure it carries only the result and the callback.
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
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaData;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryServerZentiaRewardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryServerZentiaRewardReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryServerZentiaRewardReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_QueryServerZentiaRewardReq req = (GameProtocolsForClient.CG_QueryServerZentiaRewardReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryServerZentiaRewardRes.Builder res = GameProtocolsForClient.GC_QueryServerZentiaRewardRes.newBuilder();
		Protocol response = new Protocol(196923);
		res.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// stays at the success code unless a check below fails
		int result = 1245499;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;

		// The player's lock covers the node lookup and every read below; the finally block
		// releases it even if a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try {
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null) {
				result = 3342651;
			}
			else
			{
				ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
				if(null == zentiaCfg)
				{
					result = 4391227;
				}
				else if(!ZentiaUtil.isFunctionOpen(cd))
				{
					result = 6488379;
				}
				else if(!ZentiaActivityUtil.isActivityStart())
				{
					result = 7536955;
				}
				else
				{
					// The activity number comes from the shared ZentiaMgr instance rather than
					// from the player, so the lookup uses whichever activity the manager currently
					// reports.
					int activityId = ZentiaMgr.getInstance().getActivityNum();
					ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaCfg.GetZentiaActivityByActivityNum(activityId);
					if(null == zentiaActivityCfg)
					{
						result = 5439803;
					}
					else if(!ZentiaUtil.isLevelEnough(playerNode, zentiaActivityCfg))
					{
						result = 8585531;
					}
					else
					{
						// Runs before the player's Zentia data is read, so the totals and claimed
						// ids below reflect whatever state this call leaves.
						ZentiaUtil.activityChange(playerNode, cd, true);

						ZentiaData zentiaData = playerNode.getPlayerInfo().getZentiaData();
				
						// Each total is read once, and the same value is both sent and passed to
						// getZentiaServerReward, so the entries are built from the totals the
						// client receives.
						long serverZentiaPoint = ZentiaMgr.getInstance().getServerZentiaPoint();
						res.setServerZentiaPoint(serverZentiaPoint);
						int totalZentiaPoint = zentiaData.getTotalZentiaPoint();
						res.setTotalZentiaPoint(totalZentiaPoint);
						res.setDesc(zentiaCfg.get_ServerRewardDesc());
						// The player's claimed level ids go in with both totals, so the entry list
						// is built from the player's own claim record.
						List<Integer> playerServerReward = zentiaData.getServerRewardLevelIds();
						res.addAllZentiaServerRewards(ZentiaMgr.getInstance().getZentiaServerReward(playerServerReward,serverZentiaPoint,totalZentiaPoint,zentiaActivityCfg));
					}
				}
			}
		}finally{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Set after the lock is released, for success and failure alike.
		res.setResult(result);

		response.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
