/*
 * Handles a client's request to enter wolf smoke with one of its saved formations. A first locked
 * phase checks the player, config, open limit, formation and joined state, then picks a
 * first-stage opponent. Outside any lock, the opponent's player node is fetched unless the id is a
 * robot's. A second phase locks both players and joins only if ret still holds its initial value.
 * A response carrying ret is sent on every path.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.system;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeMgr;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfCoreUtil;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfSmokeUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_JoinWolfSmokeReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_JoinWolfSmokeReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_JoinWolfSmokeReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_JoinWolfSmokeReq realMessage = (GameProtocolsForClient.CG_JoinWolfSmokeReq)message.getProtoBufMessage();
		this.setExceptionCallbackForClient(realMessage.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_JoinWolfSmokeRes.Builder responseMessage = GameProtocolsForClient.GC_JoinWolfSmokeRes.newBuilder();

		Protocol responseProtocol = new Protocol(196822);

		responseMessage.setCallback(realMessage.getCallback());

		// 请求参数
		int playerId = sender.getClientUID().getPlayerID();
		// Kept only when every check passes; both the enemy lookup and the join test for this
		// exact value, so any new check must assign a different code.
		int ret = 1245398;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int positionId = realMessage.getPositionId();
		int stageId;
		// Stays 0 when the first phase exits before an opponent is picked, and the second lock is
		// then taken with this 0.
		int enemyPlayerId = 0;
		PlayerNode enemyPlayerNode = null;

		// 配置及玩家相关
		PlayerNode playerNode = null;
		WolfSmokeData wolfSmokeData = null;
		WolfSmokeConfig wolfSmokeCfg;
		// Only the requesting player is locked in this phase.
		ServerDataGS.playerManager.lockPlayer(playerId);
		check:
		try
		{

			// 1 检查玩家
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				ret = 2293974;
				break check;
			}

			wolfSmokeCfg = cd.get_WolfSmokeConfig();
			if (wolfSmokeCfg == null)
			{
				ret = 3342550;
				break check;
			}
			// 2 检查是否能加入狼烟

			int isFunctionOpen = WolfSmokeUtil.satisfyOpenLimit(cd, playerNode);
			if (isFunctionOpen != 0)
			{
				ret = isFunctionOpen;
				break check;
			}

			// 3 检查阵法
			Position battlePosition = (Position) playerNode.getPlayerInfo().getPositionData().getPositions().get(positionId);
			if (battlePosition == null)
			{
				ret = 4391126;
				break check;
			}
			if (battlePosition.getLocations().size() < 1)
			{
				ret = 7536854;
				break check;
			}

			// 4 刷新历史
			WolfSmokeUtil.refreshWolfSmoke(playerNode, wolfSmokeCfg);
			// 5 检查及初始化玩家数据 (刷新data, 定期事件及是否能战伙伴)
			wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
			// Tested after the refresh, so the joined flag checked is the refreshed one.
			if (wolfSmokeData.isJoin()) // 已经参加了
			{
				ret = 5439702;
				break check;
			}


			// 7 随机一个对手
			// 7.1 按第一关随机一个待攻击的对手
			stageId = wolfSmokeCfg.GetFirstStage().get_StageId();
			enemyPlayerId = WolfCoreUtil.randomEnemyPlayerId(playerNode, cd, stageId);
			// 0 means no enemy could be picked for the first stage.
			if(enemyPlayerId == 0)
			{
			 	ret = 6488278;
				break check;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// 在锁外获取对手玩家数据
		if(ret == 1245398 && !WolfSmokeUtil.isRobot(enemyPlayerId))
		{
			// A robot has no player node, so the lookup runs only for a real opponent; a missing
			// one gets the same code as finding no opponent.
			enemyPlayerNode = ServerDataGS.playerManager.getPlayerNode(enemyPlayerId);
			if (enemyPlayerNode == null || enemyPlayerNode.getPlayerInfo() == null)
			{
				ret = 6488278;
			}
		}

		// This second locked phase relies on the earlier checks. wolfSmokeData is non-null here
		// because ret can only keep its initial value past the point where it is assigned. The
		// enemy is locked too, since joining updates the enemy's illusions.
		ServerDataGS.playerManager.lockPlayer(playerId, enemyPlayerId);
		try
		{
			// 6 加入狼烟
			if(ret == 1245398)
			{
				// For a robot opponent enemyPlayerNode is still null here and only the id
				// identifies it.
				WolfSmokeMgr.joinWolfSmoke(playerNode, positionId, enemyPlayerNode, enemyPlayerId, cd);

				playerNode.getPlayerInfo().getAssisantData().getWolfSmoke().notifyObservers();

				// Read after joining, so the response reports the state the join left behind.
				responseMessage.setIsJoin(wolfSmokeData.isJoin());
				// The quest event is created only on a successful join.
				QuestEventFactory.createWolfSmokeJoinEvent(playerNode, cd);
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId, enemyPlayerId);
		}
		// The result is sent on every path, with the joined flag set only on success.
		responseMessage.setResult(ret);

		responseProtocol.setProtoBufMessage(responseMessage.build());

		ServerDataGS.transmitter.sendToClient(sender, responseProtocol);

		return HandlerAction.TERMINAL;
	}
}
