/*
 * Answers a client's query for friend-campaign state by refreshing the requester's campaign data,
 * picking an enemy for the next stage when none is held, and replying with enemy, friend and own
 * formation and HP details. The work runs in three phases. A first locked phase validates the
 * player, function and config, fills the basic fields and chooses an enemy id. An unlocked phase
 * builds the enemy, either robot NPCs from config or a real player's avatars and illusion data. A
 * second locked phase stores the enemy, saves the campaign and copies everything into the
 * response. The result code starts at the value later phases test for, and each failed check
 * overwrites it, so later phases run only while it is unchanged.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendCampaignConfig;
import ClientServerCommon.Npc;
import ClientServerCommon.RobotConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendCampaignPlayer;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCUtil;
import com.jalrevex.corgi.server.gameserver.illusion.util.IllusionUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryFriendCampaignReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryFriendCampaignReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		// The player id is read from the sender's client UID, so the request body supplies only
		// the callback.
		logger.info("recv CG_QueryFriendCampaignReq, playerId = {}", sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_QueryFriendCampaignReq request = (GameProtocolsForClient.CG_QueryFriendCampaignReq) message.getProtoBufMessage();

        // Registering the request's callback lets an exception be reported back to this client's
        // pending call.
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_QueryFriendCampaignRes.Builder builder = GameProtocolsForClient.GC_QueryFriendCampaignRes.newBuilder();
        Protocol protocol = new Protocol(196873);
        
        builder.setCallback(request.getCallback());
        
        int playerId = 	sender.getClientUID().getPlayerID();
        // Starting value that each later phase compares against; any failed check below replaces
        // it and skips the remaining phases.
        int result = 1245449;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        
     	PlayerNode playerNode = null;
    
     	int enemyPlayerId = 0;
        PlayerNode enemyPlayerNode = null;
        FriendCampaignPlayer enemyPlayer = new FriendCampaignPlayer();
        List<FriendAvatar> enemyAvatars = new ArrayList<>();
        DBProtocolsForServer.IllusionDB enemyIllusionDB = null;
     	// The requester's lock covers the validation, the refresh and the enemy choice, and is
     	// released before any enemy player's node is read.
     	ServerDataGS.playerManager.lockPlayer(playerId);
     	try
     	{
     		playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
 	 		if(playerNode == null || playerNode.getPlayerInfo() == null)
 	 		{
 	 			result = 3342601;
 	 		}
 	 		else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 56) == false)
 	 		{
 	 			 result = 4391177;
 	 		}
 	 		else
 	 		{
 	 			FriendCampaignConfig friendCampaignCfg = cd.get_FriendCampaignConfig();
 	 			if (friendCampaignCfg == null)
 	 			{
 	 				result = 5439753;
 	 			}
 	 			else
 	 			{
 	 				// Refreshing first means every field copied below reflects the refreshed
 	 				// campaign state.
 	 				FCUtil.systemRefresh(playerNode, friendCampaignCfg);
 	 				FriendCampaignData fcData = playerNode.getPlayerInfo().getFriendCampaignData();
 	 				builder.setIsJoin(fcData.isJoin());
 	 				builder.setPassStageId(fcData.getPassStageId());
 	 				builder.setLastPositionId(fcData.getLastPositionId());
 	 				builder.addAllLastFriendIds(fcData.getLastFriendIds());
 	 				builder.setHistoryMaxDungeonId(fcData.getMaxPassStageId(friendCampaignCfg));
 	 				builder.setAlreadyResetCount(fcData.getResetTimes());
 	 				builder.setLastFriendId(fcData.getLastFriendId(playerNode));

 	 				if (fcData.isJoin())
 	 				{
 	 					int nextSatgeId = FCUtil.getNextStageId(friendCampaignCfg, fcData.getPassStageId());
 	 					// An enemy is chosen only when a next stage exists (-1 means none) and no
 	 					// enemy is held yet; otherwise enemyPlayerId stays 0.
 	 					if (nextSatgeId != -1 && !fcData.getEnemyPlayer(playerNode).hasFriendPlayer() && fcData.isJoin())
 	 					{
 	 						FriendCampaignConfig.Stage nextStageCfg = friendCampaignCfg.GetStageById(nextSatgeId);
 	 						// A robot stage takes its enemy id straight from stage config, while
 	 						// other stages pick a random player through FCUtil.
 	 						if (nextStageCfg.get_IsUseRobot())
 	 						{
 	 							enemyPlayerId = nextStageCfg.get_RobotId();
 	 						}
 	 						else
 	 						{
 	 							enemyPlayerId = FCUtil.randomEnemyPlayerId(playerNode, cd, nextSatgeId);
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
     	
     	// Runs with no lock held; because the campaign data can change between phases, the
     	// next-stage and no-enemy condition is tested again here and once more in the final phase.
     	if(result == 1245449)
	 	{
 			FriendCampaignConfig friendCampaignCfg = cd.get_FriendCampaignConfig();
			FriendCampaignData fcData = playerNode.getPlayerInfo().getFriendCampaignData();
 			if (fcData.isJoin())
			{
				int nextSatgeId = FCUtil.getNextStageId(friendCampaignCfg, fcData.getPassStageId());
				if (nextSatgeId != -1 && !fcData.getEnemyPlayer(playerNode).hasFriendPlayer() && fcData.isJoin())
				{
					if (FCUtil.isRobot(enemyPlayerId))
					{
						RobotConfig robotConfig = cd.get_RobotConfig();
						RobotConfig.Robot robot = robotConfig.getRobotByRobotId(enemyPlayerId);
						if (robot == null)
						{
							result = 16974087;
						}
						else
						{
							// Each robot NPC becomes one avatar at its battle position with full
							// HP (1.0), so a fresh robot enemy starts undamaged.
							for (int i = 0; i < robot.Get_npcsCount(); i++)
		 					{
		 						FriendAvatar robotAvatar = new FriendAvatar();
		 						Npc npc = robot.Get_npcsByIndex(i);
		 						robotAvatar.setBattlePosition(npc.get_battlePosition());
		 						robotAvatar.setLeftHP(1.0);
		 						enemyAvatars.add(robotAvatar);
		 					}
							enemyPlayer.setRobotId(enemyPlayerId);
						}
					}
					else
					{
						enemyPlayerNode = ServerDataGS.playerManager.getPlayerNode(enemyPlayerId);
 						if (enemyPlayerNode == null || enemyPlayerNode.getPlayerInfo() == null)
 						{
 							result = 18022663;
 						}
 						else
 						{
 							// The enemy profile, its avatars taken from the enemy's master
 							// position, and its illusion data are all built from the enemy's own
 							// node.
 							enemyPlayer = FCUtil.genEnemyPlayer(enemyPlayerNode, enemyPlayerId, cd);
 							//生成敌人信息
 							enemyAvatars = FCUtil.genEnemyAvatarList(enemyPlayerNode, enemyPlayerNode.getPlayerInfo().getPositionData().getMasterPositionId());
 							enemyIllusionDB = IllusionUtil.autoUpdateAndGenIllusionDB(enemyPlayerNode, cd);
 						}
					}
				}
			}
	 	}
		
		
		// The requester's lock is taken again so that storing the enemy and building the reply
		// happen together against one consistent state.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
     	{
 	 		if(result == 1245449)
 	 		{
 	 			FriendCampaignConfig friendCampaignCfg = cd.get_FriendCampaignConfig();
				FriendCampaignData fcData = playerNode.getPlayerInfo().getFriendCampaignData();
				if (fcData.isJoin())
				{ 	 				
 					int nextSatgeId = FCUtil.getNextStageId(friendCampaignCfg, fcData.getPassStageId());
 					if (nextSatgeId != -1 && !fcData.getEnemyPlayer(playerNode).hasFriendPlayer() && fcData.isJoin())
 					{
 						//设置敌人及敌人阵型信息
 						fcData.setEnemyPlayer(enemyPlayer);
 						fcData.setEnemyAvatars(enemyAvatars);
 						if (!FCUtil.isRobot(enemyPlayerId))
 						{
 							// The illusion data was generated under the enemy's own lock.
 							fcData.setEnemyIllusionDB(enemyIllusionDB);
 						}
 						else
 						{
 							// Robots carry no illusion data, so an empty IllusionDB is stored in
 							// place of the previous one.
 							fcData.setEnemyIllusionDB(DBProtocolsForServer.IllusionDB.newBuilder().build());
 						}
 						// Persists the newly assigned enemy before the response is built from the
 						// same data.
 						FriendCampaignMgr.updateFriendCampaign(playerNode);
 					}
 					//复制敌人及敌人阵型信息到builder
 					if (fcData.getEnemyPlayer(playerNode).hasFriendPlayer())
 					{
 						//如果敌人为机器人
 						if(fcData.getEnemyPlayer(playerNode).isRobot())
 						{
 							RobotConfig robotConfig = cd.get_RobotConfig();
 							RobotConfig.Robot robot = robotConfig.getRobotByRobotId(fcData.getEnemyPlayer(playerNode).getRobotId());
 							// Robot name comes from the next stage's config; when that stage is
 							// missing, robotInfo is left unset but HP entries are still added.
 							FriendCampaignConfig.Stage nextStageCfg = friendCampaignCfg.GetStageById(nextSatgeId);
 							if (nextStageCfg != null)
 							{
 								builder.setRobotInfo(FCUtil.genRobotInfo(true, cd, robot, nextStageCfg.get_RobotName()));
 							}
 							for (int i = 0; i < robot.Get_npcsCount(); i++)
 		 					{
 								Npc npc = robot.Get_npcsByIndex(i);
	 		 					// A position with no stored avatar is reported at full HP (1.0),
	 		 					// which matches a robot that has not been fought yet.
	 		 					FriendAvatar enemyAvatar = fcData.getEnemyAvatar(npc.get_battlePosition());
	 		 					if (enemyAvatar != null)
	 		 					{
	 		 						builder.addEnemyHpInfo(FCUtil.genHpInfo(enemyAvatar));
	 		 					}
	 		 					else
	 		 					{
	 		 						CommonProtocols.HpInfo.Builder enemyHpBuilder = CommonProtocols.HpInfo.newBuilder();
	 		 						enemyHpBuilder.setLeftHP(1.0d);
	 		 						enemyHpBuilder.setLocationId(npc.get_battlePosition());
	 		 						builder.addEnemyHpInfo(enemyHpBuilder.build());
	 		 					}
 		 				 	}
 						}
 						else
 						{
 							// For a real player the robot info is still set, but with the robot
 							// flag false and no config, robot or name.
 							builder.setRobotInfo(FCUtil.genRobotInfo(false, null, null,null));
 		 					builder.setEnemyPlayer(fcData.getEnemyPlayer(playerNode).getPlayerPro());
 		 					for (FriendAvatar enemyAvatar : fcData.getCopyEnemyAvatars())
 		 				 	{
 		 						builder.addEnemyHpInfo(FCUtil.genHpInfo(enemyAvatar));
 		 				 	} 						
 						}
 					}
 					
 					//复制好友、自己阵型信息到builder
 					Map<Integer, FriendCampaignPlayer> playerId_Player = fcData.getPlayerId_Player(playerNode);
 					// The requester's own id is appended after the friends so that their own
 					// formation is reported in the same list of positions.
 					List<Integer> tmpPlayerIds = fcData.copyFriendIds();
 					tmpPlayerIds.add(playerId);
 					for (int friendId : tmpPlayerIds)
 	 				{
 						CommonProtocols.FriendCampaignPosition.Builder friendPositionBuilder = CommonProtocols.FriendCampaignPosition.newBuilder();
 						FriendCampaignPlayer friendPlayer = playerId_Player.get(friendId);
 						if(friendPlayer.hasFriendPlayer())
 						{
 							friendPositionBuilder.setPlayer(friendPlayer.getPlayerPro());
 						}
 						
 						//遍历阵型信息
 						friendPositionBuilder.setTotalLeftHpPercent((fcData.getTotalLeftHpPercentByPlayerId(friendId)));
 						if (fcData.getPlayerId_BattleLocations().get(friendId) != null)
 						{
 							// Each stored battle location maps an avatar GUID string to a location
 							// id and is sent as one Location entry.
 							for (Map.Entry<String, Integer> tmpEntry : fcData.getPlayerId_BattleLocations().get(friendId).entrySet() )
 	 	 					{
 	 	 						CommonProtocols.Location.Builder locationBuilder = CommonProtocols.Location.newBuilder();
 	 	 						locationBuilder.setGuid(tmpEntry.getKey());
 	 	 						locationBuilder.setLocationId(tmpEntry.getValue());
 	 	 						friendPositionBuilder.addLocations(locationBuilder.build());
 	 	 					}
 						}
 						

 						for (FriendAvatar playerAvatar : fcData.getCopyFriendAvatars(friendId))
 	 					{
 							CommonProtocols.HpInfo.Builder playerHpBuilder = CommonProtocols.HpInfo.newBuilder();
 							playerHpBuilder.setGuid(playerAvatar.getGuid().toString());
 							// HP is sent from getFixHp rather than from the raw left HP.
 							playerHpBuilder.setLeftHP(playerAvatar.getFixHp());
 	 						friendPositionBuilder.addAvatarHpInfos(playerHpBuilder.build());
 	 					}
 						builder.addFriendPositions(friendPositionBuilder.build());
 	 	 			}				
					// Observers of the assistant's friend-campaign entry are notified after the
					// data may have been updated.
					playerNode.getPlayerInfo().getAssisantData().getFriendCampaign().notifyObservers();
				}
 	 	 	}
     	}
    	finally
    	{
    		ServerDataGS.playerManager.unlockPlayer(playerId);
    	}
		
		// The result is set on every completed path, so a failed check sends a reply carrying only
		// the callback, any fields filled before the failure, and the error code.
		builder.setResult(result);
	 	protocol.setProtoBufMessage(builder.build());
	 	ServerDataGS.transmitter.sendToClient(sender, protocol);
		
		return HandlerAction.TERMINAL;
	}
}
