/*
 * Handles a client's request to fight the boss event on a stage reached across one intermediate
 * stage from the player's current stage. With the player locked and then the guild locked, it
 * refreshes guild activity, ranking and the player's daily state. It then checks config,
 * membership, map layout, stage statuses, event type and remaining challenges, and each failure
 * sets its own result code and breaks out. On success it takes the stage's combat lock, charges
 * any item cost, counts the challenge, builds both combatants and hands the battle to the async
 * combat client with a result callback, returning without a reply. Failures answer with a
 * GC_GuildStageCombatBossRes carrying the result and any cost sync.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.Cost;
import ClientServerCommon.GuildStageConfig;
import ClientServerCommon.Npc;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryGuildStageBossCombatResultRes;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageData;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;
import com.jalrevex.gamedata.player.genplayer.GenCombatNpcPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageCombatBossReqHandler extends MessageHandler
{
	private static final Logger	logger	= LoggerFactory.getLogger(CG_GuildStageCombatBossReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_GuildStageCombatBossReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_GuildStageCombatBossReq request = (GameProtocolsForClient.CG_GuildStageCombatBossReq) message.getProtoBufMessage();

		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_GuildStageCombatBossRes.Builder builder = GameProtocolsForClient.GC_GuildStageCombatBossRes.newBuilder();
		Protocol protocol = new Protocol(197051);

		builder.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Every break below assigns its own code before leaving, so the client always gets the
		// code of the check that failed.
		int result = 1245627;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		int type = request.getType();
		int exploreIndex = request.getExploreIndex();
		Stage exploreStage = null;

		PlayerNode playerNode = null;
		// Taken before the guild lock and released in the outer finally, so it covers the whole
		// guild-locked section, including the early return.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			// break leaves this block and sends the result to the client
			do
			{
				if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					result = 6488425;
					break;
				}

				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342781;
					break;
				}

				GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
				if (null == guildStageCfg)
				{
					result = 4391357;
					break;
				}

				if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					result = 7537001;
					break;
				}

				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				if (guild == null)
				{
					result = 5439931;
					break;
				}
				// The inner finally unlocks the guild on every break and on the success return,
				// before the outer finally unlocks the player.
				GuildMgr.lockGuild(guild);
				try
				{
					GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
					if (guildMember == null)
					{
						result = 6488501;
						break;
					}

					GuildStageMgr guildStageMgr = guild.getGuildStageMgr();

					long now = System.currentTimeMillis();
					// These refreshes must run before the isStageOpen check below, which reads the
					// state they update; the return value of systemRefreshAndGetIsStageOpen is not
					// used.
					guildStageMgr.activityChange(playerNode, cd, guild.getGuildId());

					int activityNum = GuildMgr.getInstance().getStageActivityNum();
					GuildMgr.getInstance().rankRefresh(cd, now, activityNum);
					guildStageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, now, activityNum, guild);

					//刷新玩家状态至最新
					StageUtil.playerDayRefresh(playerNode, guildStageCfg, now, guild.getGuildId());
					GuildStageData stageData = playerNode.getPlayerInfo().getGuildStageData();

					if (!guildStageMgr.isStageOpen())
					{
						result = 8585677;
						break;
					}

					// The map number and its stage index come from the same GuildStageData, so the
					// current stage is looked up on the player's own map.
					int mapNum = playerNode.getPlayerInfo().getGuildStageData().getMapNum();
					GuildStageConfig.MapBaseInfo mapBaseInfo = StageUtil.getMapBaseInfo(guildStageCfg, activityNum, mapNum);
					if (mapBaseInfo == null)
					{
						result = 6488507;
						break;
					}

					GuildStageConfig.MapInfo mapinfoCfg = guildStageCfg.GetMapInfoByNum(mapNum);
					if (mapinfoCfg == null)
					{
						result = 6488507;
						break;
					}

					MapInfo mapInfo = guild.getGuildStageMgr().getMapInfoMaps().get(mapNum);
					if (mapInfo == null)
					{
						result = 6488507;
						break;
					}

					int nowIndex = stageData.getIndex(mapNum);
					GuildStageConfig.Stage nowStageCfg = mapinfoCfg.GetStageByIndex(nowIndex);
					if (nowStageCfg == null)
					{
						result = 7537083;
						break;
					}

					GuildStageConfig.Stage exploreStageCfg = mapinfoCfg.GetStageByIndex(exploreIndex);
					if (exploreStageCfg == null)
					{
						result = 8585659;
						break;
					}

					// Neither the current stage nor the target may be of config type 2, while the
					// stage between them must be.
					if (nowStageCfg.get_Type() == 2 || exploreStageCfg.get_Type() == 2)
					{
						result = 9634235;
						break;
					}

					// The pair must pass StageUtil's distance check with 2 before GetMiddleIndex
					// picks the stage between them.
					if (!StageUtil.checkIndexDistance(nowIndex, exploreIndex, 2))
					{
						result = 10682811;
						break;
					}

					int middleIndex = StageUtil.GetMiddleIndex(nowIndex, exploreIndex);

					GuildStageConfig.Stage middleStageCfg = mapinfoCfg.GetStageByIndex(middleIndex);
					if (middleStageCfg == null)
					{
						result = 11731387;
						break;
					}

					if (middleStageCfg.get_Type() != 2)
					{
						result = 12779963;
						break;
					}

					Stage moveStage = mapInfo.getStages().get(nowIndex);
					if (moveStage == null)
					{
						result = 13828539;
						break;
					}

					// The current stage must have status 3 and the target status 2.
					if (moveStage.getStatus() != 3)
					{
						result = 14877115;
						break;
					}

					exploreStage = mapInfo.getStages().get(exploreIndex);
					if (exploreStage == null)
					{
						result = 15925691;
						break;
					}

					if (exploreStage.getStatus() != 2)
					{
						result = 16974267;
						break;
					}

					GuildStageConfig.Event eventCfg = guildStageCfg.GetEventByTypeAndEventId(exploreStage.getEventType(), exploreStage.getEventId());
					if (eventCfg == null)
					{
						result = 18022843;
						break;
					}

					// Only events of type 3 or 4 can be fought here.
					if (eventCfg.get_Type() != 3 && eventCfg.get_Type() != 4)
					{
						result = 19071419;
						break;
					}

					// Type 1 spends a free challenge and needs at least one left. Type 2 pays with
					// items and is allowed only once the free challenges are gone and item
					// challenges remain. For example, with 0 free and 2 item challenges left, type
					// 2 passes, but with 1 free left it is rejected. Any other type is rejected.
					if (type == 1)
					{
						int freecount = StageUtil.getRemainFreeChallengeCount(cd, playerNode);
						if (freecount <= 0)
						{
							result = 20119995;
							break;
						}
					}
					else if (type == 2)
					{
						int freecount = StageUtil.getRemainFreeChallengeCount(cd, playerNode);
						if (freecount > 0)
						{
							result = 22217147;
							break;
						}
						int itemCount = StageUtil.getRemainItemChallengeCount(cd, playerNode);
						if (itemCount <= 0)
						{
							result = 21168571;
							break;
						}
					}
					else
					{
						result = 23265723;
						break;
					}

					// From here on, every failure path calls unCombatLock before breaking,
					// otherwise the stage would stay locked. On success the lock is not released
					// in this method.
					if (!exploreStage.combatLock())
					{
						result = 25362875;
						break;
					}

					// The boss counts as alive if any configured NPC's battle position has no
					// recorded HP or HP above zero. For example, with HPs {1=0.0} and NPCs at
					// positions 1 and 2, position 2 is missing, so alive is true.
					HashMap<Integer, Double> bossHPs = StageUtil.initBossHp(exploreStage, eventCfg);
					boolean alive = false;
					for (int i = 0; i < eventCfg.Get_NpcsCount(); i++)
					{
						Npc npc = eventCfg.Get_NpcsByIndex(i);
						Double leftHp = bossHPs.get(npc.get_battlePosition());
						if (leftHp == null || leftHp > 0)
						{
							alive = true;
							break;
						}
					}

					if (!alive || exploreStage.isBossDead())
					{
						exploreStage.unCombatLock();
						result = 24314299;
						break;
					}

					if (type == 2)
					{
						Cost costCfg = StageUtil.getItemChallengeCost(cd, playerNode);
						if (costCfg == null)
						{
							exploreStage.unCombatLock();
							result = 26411451;
							break;
						}

						ArrayList<com.jalrevex.gamedata.player.costandreward.Cost> costs = new ArrayList<>();
						com.jalrevex.gamedata.player.costandreward.Cost costNotEnough = new com.jalrevex.gamedata.player.costandreward.Cost();
						CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
						costs.add(new com.jalrevex.gamedata.player.costandreward.Cost(costCfg.get_id(), costCfg.get_count()));
						// On a shortfall, checkCosts fills costNotEnough, which is returned to the
						// client through crsForClient.
						boolean isEnough = CostAndRewardManager.checkCosts(playerNode, costs, cd, 22001, costNotEnough);

						if (!isEnough)
						{
							exploreStage.unCombatLock();
							crsForClient.setNotEnoughCost(costNotEnough);
							builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
							result = 27460027;
							break;
						}

						crsForCost.setCosts(costs);
						// The item cost is consumed and merged into crsForClient, which goes to
						// the combat callback and is not sent here.
						CostAndRewardManager.consumeCosts(playerNode, costs, cd, 20003, 0, 0);
						crsForClient.megerCostAndRewardAndSync(crsForCost);
					}

					// The challenge is counted by type after any item cost is paid.
					StageUtil.addBossChallengeCountByType(type, playerNode, guild);

					CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayer(playerNode, cd, playerNode.getPlayerInfo().getPositionData().getMasterPositionId());
					if (combatPlayer == null)
					{
						exploreStage.unCombatLock();
						result = 28508603;
						break;
					}

					CombatPlayer enemyCombatPlayer = GenCombatNpcPlayer.loadCombatNpcForGuildStage(eventCfg, cd, playerId);
					if (enemyCombatPlayer == null)
					{
						exploreStage.unCombatLock();
						result = 29557179;
						break;
					}
					StageUtil.useLeftHp(exploreStage, cd, enemyCombatPlayer);
					// Stamped when the battle is dispatched, not when its result arrives.
					exploreStage.setLastCombatTime(System.currentTimeMillis());
					// The callback receives the stage, guild, map, enemy and cost sync so it can
					// finish the fight and reply using the request's callback id.
					QueryGuildStageBossCombatResultRes queryGuildStageEnemyCombatResultRes = new QueryGuildStageBossCombatResultRes(request.getCallback(), playerId, sender, crsForClient, cd,
							eventCfg, exploreStage, guild, activityNum, enemyCombatPlayer, mapInfo);

					// The sequence id is attached to the combat data sent with this callback.
					int sequenceId = ServerDataGS.asyncClient.getSequenceId();
					CombatData combatData = new CombatData();

					combatData.addPlayer(combatPlayer);

					enemyCombatPlayer.setExtendsHP(true);
					combatData.addPassivePlayers(enemyCombatPlayer);
					enemyCombatPlayer.setDisplayName(eventCfg.get_Name());

					combatData.setSequenceId(sequenceId);
					combatData.setIsLoseAutoSkip(1);
					combatData.setSceneId(eventCfg.get_SenceId());
					boolean maxRoundWhoWin = false;
					// Only a config value of 1 turns max-round-win on; the record count is capped
					// at the event's MaxRound.
					if (eventCfg.get_MaxRountWhoWin() == 1)
					{
						maxRoundWhoWin = true;
					}
					combatData.setMaxRoundWin(maxRoundWhoWin);
					combatData.setMaxRecordCount(eventCfg.get_MaxRound());
					combatData.setCd(cd);

					// The reply comes from the combat callback, so the handler returns without
					// sending one; the finally blocks then release the guild lock and the player
					// lock.
					ServerDataGS.asyncClient.send(combatData, queryGuildStageEnemyCombatResultRes);
					return HandlerAction.TERMINAL;
				}
				finally
				{
					GuildMgr.unlockGuild(guild);
				}
			} while (false);
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Reached only through a break. The sync carries costNotEnough when items were short and
		// is otherwise empty.
		builder.setResult(result);
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
