/*
 * Answers a client query for the player's wolf smoke state and always sends one response carrying
 * a result code. It works in three phases. First, under the player lock, it checks the player, the
 * config and the open limit, refreshes the data, and builds the addition lists. Second, if the
 * player has joined but has no enemy, it picks an enemy outside the lock and stores it under the
 * locks of both players. Third, it relocks the player and copies the enemy, own player, avatars,
 * battle locations and WolfInfo into the response.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.system;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.PropertyModifier;
import ClientServerCommon.RobotConfig;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeMgr;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfAvatar;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfCoreUtil;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfProtoUtil;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfSmokeUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryWolfSmokeReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryWolfSmokeReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryWolfSmokeStageReq, playerId = {}", sender.getClientUID().getPlayerID());

		// The callback from the request is copied into the response so the client can pair the
		// reply with its request.
		GameProtocolsForClient.CG_QueryWolfSmokeReq req = (GameProtocolsForClient.CG_QueryWolfSmokeReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());

		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryWolfSmokeRes.Builder res = GameProtocolsForClient.GC_QueryWolfSmokeRes.newBuilder();
		Protocol resP = new Protocol(196832);
		res.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Each failed check overwrites this starting value, and every later phase tests for it
		// unchanged before doing any work, so one failure skips all later phases.
		int errorCode = 1245408;

		ConfigDatabase config = CfgDB.getPlayerConfig(playerId);
		WolfSmokeData wolfSmokeData = null;
		WolfSmokeConfig wolfSmokeConfig = null;
		List<CommonProtocols.WolfSmokeAddition> wolfSmokeAdditions = null;
		List<CommonProtocols.WolfSelectedAddition> wolfSelectedAdditions = null;
		// These stay null or 0 on any failure; they are only read in the final phase, which runs
		// only when no check failed.
		long nextSystemResetTime = 0;
		PlayerNode playerNode = null;

		// Each lockPlayer is paired with an unlockPlayer in a finally block, so an exception
		// cannot leave the player locked.
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

			if (playerNode == null || playerNode.getPlayerInfo() == null)
				errorCode = 2293984;
			else
			{
				wolfSmokeConfig = config.get_WolfSmokeConfig();
				if (wolfSmokeConfig == null)
					errorCode = 3342560;
				else
				{
					// Zero means the feature is open; any other value is used as the failure code
					// sent to the client.
					int isFunctionOpen = WolfSmokeUtil.satisfyOpenLimit(config, playerNode);
					
					if (isFunctionOpen != 0)
						errorCode = isFunctionOpen;
					else
					{
						// The refresh runs before the data is read, so everything below sees the
						// state it leaves.
						WolfSmokeUtil.refreshWolfSmoke(playerNode, wolfSmokeConfig);
						
						wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
						res.setIsJoin(wolfSmokeData.isJoin());
						
						WolfCoreUtil.fixOldVersionHP(playerNode, config);

						// The next refresh time is derived from the current time and the last
						// system reset time stored in the data.
						nextSystemResetTime = ServerUtil.getNextRefreshTime(System.currentTimeMillis(), wolfSmokeData.getLastSystemResetTime());

						List<PropertyModifier> attackAddition = new ArrayList<>();
						List<PropertyModifier> hitsAddtition = new ArrayList<>();
						// The stage-to-addition map is split into attack and hit modifier lists,
						// each merged separately and then sent as two entries with types 1 and 2.
						WolfCoreUtil.loadModifierList(wolfSmokeConfig, wolfSmokeData.getAdditionsClone(), attackAddition, hitsAddtition);

						WolfCoreUtil.mergeModifier(attackAddition);
						WolfCoreUtil.mergeModifier(hitsAddtition);

						wolfSmokeAdditions = new ArrayList<>();
						wolfSmokeAdditions.add(WolfSmokeUtil.getWolfSmokeAddition(1, attackAddition));
						wolfSmokeAdditions.add(WolfSmokeUtil.getWolfSmokeAddition(2, hitsAddtition));

						wolfSelectedAdditions = new ArrayList<>();
						// Each map entry becomes one selected addition, with the key as the stage
						// id and the value as the addition id.
						for (Map.Entry<Integer, Integer> entry : wolfSmokeData.getAdditionsClone().entrySet())
						{
							CommonProtocols.WolfSelectedAddition.Builder wolfSelectedAddition = CommonProtocols.WolfSelectedAddition.newBuilder();
							wolfSelectedAddition.setStageId(entry.getKey());
							wolfSelectedAddition.setAdditionId(entry.getValue());
							wolfSelectedAdditions.add(wolfSelectedAddition.build());
						}
					}
				}
			}
		}
		finally
		{
			// The lock is released here, so picking an enemy and loading its node happen without
			// holding it.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// Checking the success code first keeps wolfSmokeData from being dereferenced while still
		// null. An enemy is only generated for a player who has joined and has none yet. It is picked
		// and loaded without the player lock held.
		if (errorCode == 1245408 && (!wolfSmokeData.getEnemyPlayer().hasWolfPlayer() && wolfSmokeData.isJoin()))
		{
			// The enemy is picked for the player's current stage; a result of 0 means none was
			// found.
			int enemyPlayerId = WolfCoreUtil.randomEnemyPlayerId(playerNode, config, wolfSmokeData.getStageId(wolfSmokeConfig));

			if (enemyPlayerId == 0)
			{
				logger.debug("gen wolf smoke enemyPlayer faild, playerId = " + playerId + "enemyPlsyerId = " + enemyPlayerId);
				errorCode = 8585438;
			}
			else
			{
				PlayerNode enemyPlayerNode = null;
				// A robot id has no player node, so enemyPlayerNode stays null and is passed to
				// genEnemyPlayer as null.
				if (!WolfSmokeUtil.isRobot(enemyPlayerId))
				{
					enemyPlayerNode = ServerDataGS.playerManager.getPlayerNode(enemyPlayerId);

					if (enemyPlayerNode == null || enemyPlayerNode.getPlayerInfo() == null)
					{
						logger.debug("gen wolf smoke enemyPlayer faild, playerId = " + playerId + "enemyPlsyerId = " + enemyPlayerId);
						errorCode = 9634014;
					}
				}
				// The enemy is stored under the locks of both players, since genEnemyPlayer also
				// updates the enemy's illusions, unless another query stored one while the player
				// lock was not held.
				if (errorCode == 1245408)
				{
					ServerDataGS.playerManager.lockPlayer(playerId, enemyPlayerId);
					try
					{
						if (!wolfSmokeData.getEnemyPlayer().hasWolfPlayer())
						{
							wolfSmokeData.genEnemyPlayer(playerNode, enemyPlayerNode, enemyPlayerId, config);
							// This runs only when a new enemy was actually stored by this call.
							WolfSmokeMgr.updateWolfSmoke(playerNode);
						}
					}
					finally
					{
						ServerDataGS.playerManager.unlockPlayer(playerId, enemyPlayerId);
					}
				}
			}
		}

		// The response is built under a fresh lock, so it reflects the enemy state after any
		// concurrent query has finished storing.
		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			if (errorCode == 1245408)
			{
				// wolf player and robot
				if (wolfSmokeData.getEnemyPlayer().hasWolfPlayer())
				{
					if (wolfSmokeData.getEnemyPlayer().isRobot())
					{
						// A robot enemy is rebuilt from the robot config by its robot id, while a
						// player enemy comes from its stored data.
						RobotConfig.Robot robot = config.get_RobotConfig().getRobotByRobotId(wolfSmokeData.getEnemyPlayer().getRobotId());
						WolfProtoUtil.genPlayerProtoByRobot(config, robot, res);
					}
					else
						res.setEnemyPlayer(wolfSmokeData.getEnemyPlayer().getWolfPlayerProtoBuffer(config));
				}

				// my wolf player
				if (wolfSmokeData.getWolfPlayer().hasWolfPlayer())
					res.setWolfPlayer(wolfSmokeData.getWolfPlayer().getWolfPlayerProtoBuffer(config));

				List<WolfAvatar> wolfAvatars = wolfSmokeData.getCopyWolfAvatars();
				res.addAllWolfAvatars(WolfProtoUtil.genWolfAvatarProtoList(wolfAvatars));

				for (Map.Entry<String, Integer> entry : wolfSmokeData.getBattleLocations().entrySet())
				{
					com.jalrevex.corgi.protocol.CommonProtocols.Location.Builder location = com.jalrevex.corgi.protocol.CommonProtocols.Location.newBuilder();
					location.setGuid(entry.getKey());
					location.setLocationId(entry.getValue());

					res.addLocations(location.build());
				}

				CommonProtocols.WolfInfo.Builder wolfInfo = CommonProtocols.WolfInfo.newBuilder();
				wolfInfo.setStageId(wolfSmokeData.getStageId(wolfSmokeConfig));
				wolfInfo.setNextResetTime(nextSystemResetTime);
				wolfInfo.setAlreadyResetTimes(wolfSmokeData.getResetTimes());
				wolfInfo.setAlreadyFailedTimes(wolfSmokeData.getFailedTimes());
				wolfInfo.setMaxPassStageId(wolfSmokeData.getMaxPassStageId(wolfSmokeConfig));
				// Money and medal counts are read live from the game player, not from the wolf
				// smoke data.
				wolfInfo.setGameMoney(playerNode.getGamePlayer().getGameMoney());
				wolfInfo.setRealMoney(playerNode.getGamePlayer().getRealMoney());
				wolfInfo.setMedals(playerNode.getGamePlayer().getMedals());
				
				res.setWolfInfo(wolfInfo.build());

				res.addAllWolfSmokeAdditions(wolfSmokeAdditions);
				res.addAllWolfSelectedAdditions(wolfSelectedAdditions);

				res.setLastPositionId(wolfSmokeData.getLastPositionId());
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// This runs on every path; on failure the response holds only the callback, the result
		// and, when set, isJoin.
		res.setResult(errorCode);
		resP.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, resP);

		return HandlerAction.TERMINAL;
	}
}
