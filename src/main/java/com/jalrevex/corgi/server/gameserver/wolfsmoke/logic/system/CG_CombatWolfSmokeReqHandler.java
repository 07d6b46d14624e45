/*
 * Handles a client's request to fight the current wolf smoke stage. Under the player's lock it
 * runs a chain of checks (player, config, open limit, joined state, formation, remaining failures,
 * stage). It then builds front and back property modifier sets from the recorded and chosen
 * additions, loads both sides' combat players with carried-over HP, and hands the fight to the
 * async combat client. On success the result reaches the client through the
 * QueryWolfSmokeCombatResultRes callback. When a check fails, control breaks out of the labelled
 * block and a response holding that check's code is sent directly.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.system;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.PropertyModifier;
import ClientServerCommon.PropertyModifierSet;
import ClientServerCommon.RobotConfig;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryWolfSmokeCombatResultRes;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.WolfAvatar;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfCoreUtil;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfSmokeUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;
import com.jalrevex.gamedata.player.genplayer.GenCombatNpcPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_CombatWolfSmokeReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_CombatWolfSmokeReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_CombatWolfSmokeReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_CombatWolfSmokeReq realMessage = (GameProtocolsForClient.CG_CombatWolfSmokeReq)message.getProtoBufMessage();
		// Registered before the player lock is taken, so it is already in place for every later
		// step of this handler.
		this.setExceptionCallbackForClient(realMessage.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_CombatWolfSmokeRes.Builder responseMessage = GameProtocolsForClient.GC_CombatWolfSmokeRes.newBuilder();
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		Protocol responseProtocol = new Protocol(196830);
		QueryWolfSmokeCombatResultRes queryWolfSmokeCombatResultRes = null;

		responseMessage.setCallback(realMessage.getCallback());

		// 请求参数
		int playerId = sender.getClientUID().getPlayerID();
		// Every break below assigns its own code and the success path returns inside the try, so
		// the response built after the try never carries this initial value.
		int ret = 1245406;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		int additionId = realMessage.getAdditionId();
		CommonProtocols.Position battlePosition = realMessage.getPosition();

		// 配置及玩家相关
		PlayerNode playerNode = null;

		// Taken before the try so that the finally only ever unlocks a lock that was acquired; the
		// finally also runs on the success return inside the block.
		ServerDataGS.playerManager.lockPlayer(playerId);
		// Each break check jumps past the rest of the try, the finally unlocks, and execution
		// continues with the error response below.
		check:
		try
		{
			// 1 检查玩家
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				ret = 3342558;
				break check;
			}

			// 2 检查配置
			WolfSmokeConfig wolfSmokeCfg = cd.get_WolfSmokeConfig();
			if (wolfSmokeCfg == null)
			{
				ret = 4391134;
				break check;
			}

			// 3 检查必要条件，是否开启
			int isFunctionOpen = WolfSmokeUtil.satisfyOpenLimit(cd, playerNode);
			if (isFunctionOpen != 0)
			{
				ret = isFunctionOpen;
				break check;
			}

			// 4 检查及初始化玩家数据 (刷新data, 定期事件及是否能战伙伴)
			WolfSmokeUtil.refreshWolfSmoke(playerNode, wolfSmokeCfg);
			WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
			// Set before the joined check, so error responses from this point on still report the
			// joined flag.
			responseMessage.setIsJoin(wolfSmokeData.isJoin());
			if (!wolfSmokeData.isJoin())
			{
				ret = 5439710;
				break check;
			}
			// 5 检查阵法
			if (!WolfSmokeUtil.checkPosition(battlePosition, wolfSmokeData))
			{
				ret = 12779742;
				break check;
			}
			// 7 检查失败次数
			if (!WolfSmokeUtil.hasFailedTimes(cd, playerNode))
			{
				ret = 2293982;
				break check;
			}
			// 8 根据数据找到所在的关卡
			int stageId = wolfSmokeData.getStageId(wolfSmokeCfg);
			WolfSmokeConfig.WolfStage stageCfg = wolfSmokeCfg.GetStageById(stageId);
			if (stageCfg == null)
			{
				ret = 4391134;
				break check;
			}

			Map<Integer, Integer> additions = wolfSmokeData.getAdditionsClone();
			// An additionId of -1 means none was chosen; any other id must exist in config and is
			// put under the current stage id, replacing any addition already held for that stage
			// in this map.
			if (additionId != -1)
			{
				if (wolfSmokeCfg.GetAdditionById(additionId) == null)
				{
					ret = 6488286;
					break check;
				}

				additions.put(wolfSmokeData.getStageId(wolfSmokeCfg), additionId);
			}

			List<PropertyModifier> modifierListFront = new ArrayList<>();
			List<PropertyModifier> modifierListBack = new ArrayList<>();
			// Splits the additions' modifiers into front and back lists; each list is merged and
			// then turned into the set passed to the player loader.
			WolfCoreUtil.loadModifierList(wolfSmokeCfg, additions, modifierListFront, modifierListBack);
			WolfCoreUtil.mergeModifier(modifierListFront);
			WolfCoreUtil.mergeModifier(modifierListBack);

			PropertyModifierSet modifierSetFront = WolfCoreUtil.genModifierSet(modifierListFront);
			PropertyModifierSet modifierSetBack = WolfCoreUtil.genModifierSet(modifierListBack);
			// 9 加载战斗双方，并开始战斗前的设定
			// 9.1 自方信息
			CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayerForWolfSmokePlayer(
					wolfSmokeData.getWolfPlayer().getWolfPlayer(),
					battlePosition,
					cd,
					modifierSetFront,
					modifierSetBack,
					wolfSmokeData.getWolfIllusionDB()
					);
			if (combatPlayer == null)
			{
				ret = 7536862;
				break check;
			}

			// Restore, max-HP fix, percent-to-value conversion and the save onto the combat player
			// all work on these same avatars in this order, so the combat player receives the
			// converted values.
			List<WolfAvatar> copyWolfAvatars = wolfSmokeData.getCopyWolfAvatars();
			// 回复HP
			WolfCoreUtil.restoreHP(copyWolfAvatars, combatPlayer, wolfSmokeCfg, stageCfg, additionId);

			WolfCoreUtil.fixMaxHp(copyWolfAvatars);

			WolfCoreUtil.turnHpFromPercentToValue(wolfSmokeData, copyWolfAvatars, cd, battlePosition, modifierSetFront, modifierSetBack);

			// 9.3 存入战场
			WolfCoreUtil.saveHpToCombatPlayer(copyWolfAvatars, combatPlayer);
			// 9.4 敌方信息
			List<PropertyModifier> genPlayerModifierList = new ArrayList<PropertyModifier>();
			// Enemy modifiers depend only on the stage id, unlike the player's, which come from
			// additions.
			WolfCoreUtil.loadEnemyModifierList(wolfSmokeCfg, stageId, genPlayerModifierList);

			PropertyModifierSet genPlayerModifierSet = WolfCoreUtil.genModifierSet(genPlayerModifierList);

			CombatPlayer enemyCombatPlayer = null;

			// A robot opponent is built from robot config by id, a real one from its stored wolf
			// player with no formation; both get the same set for front and back.
			if(wolfSmokeData.getEnemyPlayer().isRobot())
			{
				RobotConfig.Robot robot = cd.get_RobotConfig().getRobotByRobotId(wolfSmokeData.getEnemyPlayer().getRobotId());
				enemyCombatPlayer = GenCombatNpcPlayer.loadRobotCombatPlayer(
						robot,
						cd,
						genPlayerModifierSet,
						genPlayerModifierSet
						);
			}
			else
			{
				enemyCombatPlayer = GenCombatNormalPlayer.loadCombatPlayerForWolfSmokePlayer(
					wolfSmokeData.getEnemyPlayer().getWolfPlayer(),
					null,
					cd,
					genPlayerModifierSet,
					genPlayerModifierSet,
					wolfSmokeData.getEnemyIllusionDB()
					);
			}


			if (enemyCombatPlayer == null)
			{
				ret = 7536862;
				break check;
			}

			// ------------------------------------------------------------------------------------------------
			// 设置战斗信息
			wolfSmokeData.saveBattleLocations(battlePosition);

			queryWolfSmokeCombatResultRes = new QueryWolfSmokeCombatResultRes(
					realMessage.getCallback(),
					playerId,
					sender,
					crsForClient,
					battlePosition,
					additionId,
					cd);

			int sequenceId = ServerDataGS.asyncClient.getSequenceId();

			CombatData combatData = new CombatData();
			// Only the player's side is marked to extend HP; the enemy is added as a passive
			// player.
			combatPlayer.setExtendsHP(true);
			combatData.addPlayer(combatPlayer);
			combatData.addPassivePlayers(enemyCombatPlayer);
			combatData.setSequenceId(sequenceId);
			combatData.setIsLoseAutoSkip(1);

			combatData.setSceneId(stageCfg.get_SceneId());
			boolean maxRoundWhoWin = false;
			// Only a configured value of exactly 1 turns this on; 0 or any other value leaves it
			// false.
			if(stageCfg.get_MaxRoundWhoWin() == 1)
				maxRoundWhoWin = true;
			combatData.setMaxRoundWin(maxRoundWhoWin);
			combatData.setMaxRecordCount(stageCfg.get_MaxRound());

			combatData.setCd(cd);

			// 战斗结果由异步回调返回给客户端
			ServerDataGS.asyncClient.send(combatData, queryWolfSmokeCombatResultRes);

			// 换位置
			// 把最后的站位存起来,方便下次战斗
			WolfCoreUtil.savaBattlePosition(wolfSmokeData.getWolfAvatars(), combatPlayer);

			// Observers are notified after the fight is sent and positions are saved, while the
			// lock is still held.
			playerNode.getPlayerInfo().getAssisantData().getWolfSmoke().notifyObservers();

			// Returning here skips the error response below; the finally still unlocks the player.
			return HandlerAction.TERMINAL;
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Reached only through a break, so ret holds the code of the failed check.
		responseMessage.setResult(ret);

		responseProtocol.setProtoBufMessage(responseMessage.build());

		ServerDataGS.transmitter.sendToClient(sender, responseProtocol);

		return HandlerAction.TERMINAL;
	}
}
