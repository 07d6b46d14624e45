/*
 * Handles a player's claim of one server-wide Zentia reward level. Under the player's lock it runs
 * a chain of checks: player data, Zentia config, function open, activity started, activity config,
 * player level, reward level, not yet claimed, then server and player points. If all pass, it
 * grants the configured reward, records the level as claimed and saves the player's Zentia data
 * through ZentiaDB. Each failed check sets its own result code and skips everything after it, so
 * the first failure decides the answer. The response is sent after the lock is released.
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
import com.jalrevex.corgi.server.gameserver.zentia.db.ZentiaDB;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GetServerZentiaRewardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GetServerZentiaRewardReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GetServerZentiaRewardReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_GetServerZentiaRewardReq req = (GameProtocolsForClient.CG_GetServerZentiaRewardReq)message.getProtoBufMessage();
		// Set before any work below, so the base handler already holds this request's callback if
		// a later step throws.
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GetServerZentiaRewardRes.Builder res = GameProtocolsForClient.GC_GetServerZentiaRewardRes.newBuilder();
		Protocol response = new Protocol(196925);
		res.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// stays at the success code unless a check below fails
		int result = 1245501;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		// Stays empty unless every check passes. It is serialised into the response in both
		// outcomes, so a refused claim carries an empty reward set.
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		int rewardLevelId = req.getRewardLevelId();
		PlayerNode playerNode = null;

		// The whole check-and-grant runs under the player's lock, taken before the node is
		// fetched; the finally block releases it even if a step throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try {
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null) {
				result = 3342653;
			}
			else
			{
				ZentiaConfig zentiaCfg = cd.get_ZentiaConfig();
				if(null == zentiaCfg)
				{
					result = 4391229;
				}
				else if(!ZentiaUtil.isFunctionOpen(cd))
				{
					result = 6488381;
				}
				else if(!ZentiaActivityUtil.isActivityStart())
				{
					result = 7536957;
				}
				else
				{
					// The activity number comes from the shared ZentiaMgr instance rather than
					// from the player, and it selects which activity config the reward level is
					// looked up in.
					int activityId = ZentiaMgr.getInstance().getActivityNum();
					ZentiaConfig.ZentiaActivity zentiaActivityCfg = zentiaCfg.GetZentiaActivityByActivityNum(activityId);
					if(null == zentiaActivityCfg)
					{
						result = 5439805;
					}
					else if(!ZentiaUtil.isLevelEnough(playerNode, zentiaActivityCfg))
					{
						result = 8585533;
					}
					else
					{
						ZentiaConfig.ServerReward serverReward = zentiaActivityCfg.GetServerRewardByRewardLevel(rewardLevelId);
						if(null == serverReward)
						{
							result = 9634109;
						}
						else
						{
							// Runs before the player's Zentia data is read, so the duplicate and
							// point checks below see whatever state this call leaves.
							ZentiaUtil.activityChange(playerNode, cd, true);
							
							ZentiaData zentiaData = playerNode.getPlayerInfo().getZentiaData();
							List<Integer> serverRewardList = zentiaData.getServerRewardLevelIds();
							// A level id already in the claimed list is refused with its own code,
							// so a level in that list cannot be granted again.
							if(serverRewardList.contains(rewardLevelId))
							{
								result = 10682685;
							}
							else
							{
								int playerTotalPoint = zentiaData.getTotalZentiaPoint();
								long serverPoint = ZentiaMgr.getInstance().getServerZentiaPoint();
								long needServerPoint = serverReward.get_ServerZentiaPoint();
								long needPlayerTotalPoint = serverReward.get_PlayerZentiaPoint();
								// Both thresholds must be met, and the server total is checked
								// first. For example, a server total of 500 against 800 needed
								// fails here with the server code, even if the player's own total
								// is high enough.
								if(serverPoint < needServerPoint)
								{
									result = 11731261;
								}
								else if(playerTotalPoint < needPlayerTotalPoint)
								{
									result = 12779837;
								}
								else
								{
									res.setServerZentiaPoint(serverPoint);
									res.setTotalZentiaPoint(playerTotalPoint);
									
									// Appended before the reward list is built, so the entries
									// sent back already include this level among the claimed ones.
									serverRewardList.add(rewardLevelId);
									long serverZentiaPoint = ZentiaMgr.getInstance().getServerZentiaPoint();
									res.addAllZentiaServerRewards(ZentiaMgr.getInstance().getZentiaServerReward(serverRewardList,serverZentiaPoint,playerTotalPoint,zentiaActivityCfg));
									Reward reward = new Reward();
									reward.megerReward(RewardGen.getRewardFromCfgRewardList(serverReward.get_Rewards()));
									crsForClient.mergeReward(reward);
									
									// The reward is granted only after every check has passed;
									// observers are then notified and the player's Zentia data is
									// written through ZentiaDB.
									CostAndRewardManager.addReward(playerNode, reward, cd, 19003);
									playerNode.getPlayerInfo().getAssisantData().getZentiaSystem().notifyObservers();
									ZentiaDB.updateZentia(playerNode);
									res.setCostAndRewardAndSync(crsForClient.toProtobuf());
								}
							}
						}
					}
				}
			}
		}finally{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Set after the lock is released, because the builder holds only this request's local
		// data.
		res.setResult(result);
		res.setCostAndRewardAndSync(crsForClient.toProtobuf());

		response.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
