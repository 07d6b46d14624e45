/*
 * Handles a client request to fight the next friend-campaign stage. Under the player's lock it
 * runs an ordered series of checks, and each failure sets its own error code and breaks out of the
 * labelled block. On success it builds the player-side CombatPlayer from the chosen friend's
 * stored lineup and the enemy CombatPlayer from either a robot config or a stored player record,
 * then copies remaining HP into both. It hands the fight to the async client together with a
 * QueryFriendCampaignCombatResultRes callback and returns without replying, so the callback owns
 * the response. Only a failed check reaches the reply at the end, after finally has released the
 * lock.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendCampaignConfig;
import ClientServerCommon.PropertyModifier;
import ClientServerCommon.PropertyModifierSet;
import ClientServerCommon.RobotConfig;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryFriendCampaignCombatResultRes;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCHPUtil;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;
import com.jalrevex.gamedata.player.genplayer.GenCombatNpcPlayer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_CombatFriendCampaignReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_CombatFriendCampaignReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_CombatFriendCampaignReq, playerId = {}", sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_CombatFriendCampaignReq request = (GameProtocolsForClient.CG_CombatFriendCampaignReq) message.getProtoBufMessage();
        // Passes the request's callback and the transmitter to the base handler before any other
        // work, so both are in place on every path that follows.
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_CombatFriendCampaignRes.Builder builder = GameProtocolsForClient.GC_CombatFriendCampaignRes.newBuilder();
        // Created empty and handed only to the combat result callback; nothing in this handler
        // adds to it.
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
        Protocol protocol = new Protocol(196871);

        builder.setCallback(request.getCallback());
        int playerId = sender.getClientUID().getPlayerID();
        // Starting value; each failed check overwrites it just before breaking out, and the final
        // value is what the error reply carries.
        int result = 1245447;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        int friendId = request.getFriendId();
        CommonProtocols.Position battlePosition = request.getPosition();

        PlayerNode playerNode = null;
        // The lock covers every check, the combat dispatch and the state saved after it; the
        // finally block releases it on both exits, the early return after dispatch and the
        // fall-through to the error reply.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            // 校验失败时跳出，向客户端返回错误码
            checks:
            {
                // The checks run in a fixed order, and the first failure wins: a missing player
                // node stops everything before the function-open, config or campaign data are
                // read.
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if(playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    result = 3342599;
                    break checks;
                }

                if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 56))
                {
                    result = 4391175;
                    break checks;
                }

                FriendCampaignConfig cfg = cd.get_FriendCampaignConfig();
                if(cfg == null)
                {
                    result = 5439751;
                    break checks;
                }

                // A friendId is accepted if it appears in the player's last friend list or if it
                // equals the player's own id, so the player may fight with their own stored
                // lineup.
                FriendCampaignData data = playerNode.getPlayerInfo().getFriendCampaignData();
                // 检查friendId是否有效
                if(!data.getLastFriendIds().contains(friendId) && friendId != playerId)
                {
                    result = 6488327;
                    break checks;
                }

                // 系统刷新
                FCUtil.systemRefresh(playerNode, cfg);

                // 判断是否加入这个活动
                builder.setIsJoin(data.isJoin());
                // The system refresh runs before this test, so both the flag written into the
                // reply and the flag tested here reflect the refreshed data; a not-joined failure
                // reply still carries isJoin.
                if(!data.isJoin())
                {
                    result = 7536903;
                    break checks;
                }
                // check position 检查阵型信息
                if(!FCUtil.checkPosition(playerNode, battlePosition, friendId, data))
                {
                    result = 8585479;
                    break checks;
                }

                // check HP 检查友军的血量
                if(!FCHPUtil.checkFriendLeftHp(data, friendId))
                {
                    result = 9634055;
                    break checks;
                }

                // 获取下一个关卡
                int nextSatgeId = FCUtil.getNextStageId(cfg, data.getPassStageId());

                // getNextStageId is given the last passed stage; -1 is the value this code treats
                // as having no further stage, and it gets its own error code.
                if(nextSatgeId == -1)
                {
                    result = 10682631;
                    break checks;
                }

                FriendCampaignConfig.Stage stageCfg = cfg.GetStageById(nextSatgeId);
                if(stageCfg == null)
                {
                    result = 11731207;
                    break checks;
                }

                // 生成友军的player
                CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayerForWolfSmokePlayer(data.getFriendPlayerById(playerNode, friendId).getFriendPlayer(), battlePosition, cd, null, null, data.getIllusionDB(friendId));
                // The friend side is built from the stored record for friendId with the requested
                // battle position, the illusion data stored for that friend, and null for both
                // modifier arguments.
                if(combatPlayer == null)
                {
                    result = 12779783;
                    break checks;
                }

                // 生成友军的血量
                List<FriendAvatar> copyfriendAvatars = data.getCopyFriendAvatars(friendId);
                // HP is prepared on the list returned by getCopyFriendAvatars in three steps: max
                // HP is fixed first, the stored HP is then converted using the player, position
                // and friendId, and the result is written into combatPlayer.
                FCHPUtil.fixMaxHp(copyfriendAvatars);

                FCHPUtil.turnHpFromPercentToValue(playerNode, data, copyfriendAvatars, cd, battlePosition, friendId);

                FCHPUtil.saveHpToCombatPlayer(copyfriendAvatars, combatPlayer);

                // 获取敌方修正信息
                List<PropertyModifier> alls = new ArrayList<PropertyModifier>();
                // Modifiers for the next stage are gathered into alls and merged into one set,
                // which is passed as both modifier arguments when the enemy is built.
                FCHPUtil.loadEnemyModifierList(cfg, nextSatgeId, alls);
                PropertyModifierSet modifierSetAll = FCHPUtil.genModifierSet(alls);
                //生成敌方的player
                CombatPlayer enemyCombatPlayer = null;
                // The enemy stored at join time decides the branch: a robot is built from the
                // robot config by its robot id, and anything else from its stored player record.
                if(data.getEnemyPlayer(playerNode).isRobot())
                {
                    RobotConfig.Robot robot = cd.get_RobotConfig().getRobotByRobotId(data.getEnemyPlayer(playerNode).getRobotId());
                    enemyCombatPlayer = GenCombatNpcPlayer.loadRobotCombatPlayer(robot, cd, modifierSetAll, modifierSetAll);

                    // The display name comes from the stage config when that name is non-null and
                    // non-empty; otherwise it is looked up in the name manager by the robot's id.
                    String name = stageCfg.get_RobotName();
                    if(name != null && !name.equals(""))
                    {
                        enemyCombatPlayer.setDisplayName(name);
                    }
                    else
                    {
                        name = ServerDataGS.nameMgr.findRobPlayerNameById(robot.get_robetId());
                        enemyCombatPlayer.setDisplayName(name);
                    }
                }
                else
                {
                    // A stored player enemy is built with no position argument, the merged
                    // modifier set and the enemy's stored illusion data.
                    enemyCombatPlayer = GenCombatNormalPlayer.loadCombatPlayerForWolfSmokePlayer(data.getEnemyPlayer(playerNode).getFriendPlayer(), null, cd, modifierSetAll, modifierSetAll, data.getEnemyIllusionDB());
                }

                // This check covers both branches, because enemyCombatPlayer stays null if neither
                // loader produced a player.
                if(enemyCombatPlayer == null)
                {
                    result = 13828359;
                    break checks;
                }

                // 生成敌方的血量
                List<FriendAvatar> enemyAvatars = data.getCopyEnemyAvatars();
                FCHPUtil.fixMaxHp(enemyAvatars);
                // The enemy uses the conversion overload that takes the enemy CombatPlayer instead
                // of a friend id, and then the enemy-specific save into the CombatPlayer.
                FCHPUtil.turnHpFromPercentToValue(playerNode, data, enemyAvatars, cd, battlePosition, enemyCombatPlayer);
                FCHPUtil.saveHpToCombatPlayerForEnemy(enemyAvatars, enemyCombatPlayer);

                // The last friend id and the battle locations are written only after both sides
                // were built, so a failed check earlier leaves them unchanged.
                data.setLastFriendId(friendId);
                data.saveBattleLocations(friendId, battlePosition);

                // 战斗结果回调函数
                QueryFriendCampaignCombatResultRes queryFriendCampaignCombatResultRes = new QueryFriendCampaignCombatResultRes(request.getCallback(), playerId,
                        sender, crsForClient, battlePosition, friendId, cd);

                // A fresh sequence id from the async client is stored in the combat data before
                // the data is sent.
                int sequenceId = ServerDataGS.asyncClient.getSequenceId();

                CombatData combatData = new CombatData();
                combatPlayer.setExtendsHP(true);
                enemyCombatPlayer.setExtendsHP(true);
                combatData.addPlayer(combatPlayer);
                combatData.addPassivePlayers(enemyCombatPlayer);
                combatData.setSequenceId(sequenceId);
                combatData.setIsLoseAutoSkip(1);
                combatData.setSceneId(stageCfg.get_SceneId());

                boolean maxRoundWhoWin = false;
                // Only a config value of exactly 1 enables maxRoundWhoWin; any other value leaves
                // it false. The stage's max round is passed on as the maximum record count.
                if(stageCfg.get_MaxRoundWhoWin() == 1)
                    maxRoundWhoWin = true;

                combatData.setMaxRoundWin(maxRoundWhoWin);
                combatData.setMaxRecordCount(stageCfg.get_MaxRound());
                combatData.setCd(cd);
                // The request is sent while the player lock is still held, and the position and
                // observer updates below also run under that lock.
                ServerDataGS.asyncClient.send(combatData, queryFriendCampaignCombatResultRes);

                // 保存出战阵型状态
                FCUtil.savaBattlePosition(data.getFriendAvatarsByFriendId(friendId), combatPlayer);

                // After dispatch, the battle position is saved into the friend's stored avatars,
                // and the observers of the friend-campaign assistant data are notified.
                playerNode.getPlayerInfo().getAssisantData().getFriendCampaign().notifyObservers();

                // 战斗结果由回调返回给客户端
                return HandlerAction.TERMINAL;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        // Reached only when a check broke out; the reply carries that check's error code together
        // with the callback and any isJoin flag already set.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
