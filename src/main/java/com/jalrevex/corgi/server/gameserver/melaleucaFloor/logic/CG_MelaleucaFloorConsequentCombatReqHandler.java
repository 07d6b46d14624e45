/*
 * Handles a client request to repeat one layer challenge several times in a single combat. Under
 * the player lock it checks the player, the function gate and the config, requires the challenge
 * to be marked consequent and checks that the repeat count lies within its limit. It then takes
 * the rank's combat lock and checks the daily fail limit and the player's highest passed layer
 * before loading the player's combat side. Next it queues count times combatCount consecutive NPC
 * fights, resetting carried HP at the start of each repeat, and hands them to the async client
 * with a QueryMelaleucaFloorContinueCombatResultRes. On success nothing is sent here; any failure
 * returns its result code.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MelaleucaFloorConfig;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryMelaleucaFloorContinueCombatResultRes;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaFloorData;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;
import com.jalrevex.gamedata.player.genplayer.GenCombatNpcPlayer;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MelaleucaFloorConsequentCombatReqHandler extends MessageHandler
{
    private static Logger logger =
        LoggerFactory.getLogger(CG_MelaleucaFloorConsequentCombatReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        final GameProtocolsForClient.CG_MelaleucaFloorConsequentCombatReq request =
            (GameProtocolsForClient.CG_MelaleucaFloorConsequentCombatReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes.Builder builder =
            GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes.newBuilder();
        int playerId = sender.getClientUID().getPlayerID();

        final int count = request.getLayers();
        final int combatCount = request.getCombatCount();
        // Every failed check below overwrites this starting code before the response is built.
        int result = 1245336;
        long now = System.currentTimeMillis();
        // The week is fixed at request time and passed to the result handler together with the
        // same now.
        int week = RankMgr.getWeek(now);
        final CommonProtocols.Position position = request.getPosition();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        logger.info("recv CG_MelaleucaFloorConsequentCombatReq... playerId = {}", playerId);

        // The player lock is held for all checks and the send, and the finally block releases it
        // on every path.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            // Unlike the single-challenge request, the chosen position is not looked up here; its
            // id is used only when loading the combat player.
            if (playerNode == null || playerNode.getPlayerInfo() == null)
                result = 3342488;
            else if (!FunctionOpenUtil.isFunctionOpen(
                cd,
                playerNode,
                43))
                result = 4391058;
            else if (cd == null || cd.get_MelaleucaFloorConfig() == null)
                result = 4391064;
            else
            {
                MelaleucaFloorConfig config = cd.get_MelaleucaFloorConfig();
                MelaleucaFloorConfig.Challenge ch = config.GetChallengeByLayers(count);
                // The challenge must exist and be flagged as consequent; an ordinary challenge
                // entry is refused.
                if (ch == null || !ch.get_IsConsequent())
                    result = 5439640;
                else if (combatCount <= 0 || combatCount > ch.get_ConsequentLimit())
                    result = 10682520;
                else
                {
                    Rank rank = RankMgr.getInstance().getPlayerRank(playerId, week, true);
                    // From here on, every failing branch falls through to combatUnlock. A false
                    // combatLock is reported without unlocking.
                    if (!rank.combatLock())
                        result = 3342488;
                    else
                    {
                        int playerVipLevel = playerNode.getGamePlayer().getVipLevel();
                        // Refused once the day's fail count reaches the VIP limit for the player's
                        // level.
                        if (rank.getDayFailsCount() >= cd.get_VipConfig().GetVipLimitByVipLevel(
                            playerVipLevel,
                            36))
                            result = 8585368;
                        else if (playerNode.getPlayerInfo().getMelaleucaFloorData().getMaxPassLayer() < ch.get_OpenByLayer())
                            result = 9633944;
                        else
                        {
                            // Loaded after the combat lock is taken, so a null result still
                            // reaches combatUnlock below.
                            CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayer(
                                playerNode,
                                cd,
                                position.getPositionId());
                            if (combatPlayer == null)
                                result = 6488216;
                            else
                            {
                                int start = rank.getDayLayer();
                                ArrayList<CombatPlayer> npcs = new ArrayList<CombatPlayer>();
                                ArrayList<Integer> rounds = new ArrayList<Integer>();
                                // All repeats form one run of consecutive layers above the day
                                // layer: day layer 10, count 3 and combatCount 2 load layers 11 to
                                // 16.
                                for (int i = 1; i <= count * combatCount; ++i)
                                {
                                    CombatPlayer player =
                                        GenCombatNpcPlayer.loadMelaleucaFloorCombatNpc(
                                            start + i,
                                            cd);
                                    // A layer without an NPC is skipped and adds no round entry,
                                    // so npcs and rounds stay aligned.
                                    if (player != null)
                                    {
                                        npcs.add(player);
                                        // 超过最后一层，使用最后一层的回合数配置
                                        int floor =
                                            start + i > config.Get_FloorsCount() ? config.Get_FloorsCount()
                                                : start + i;
                                        // Example: layer 102 with 100 floors configured uses floor
                                        // 100's limit, and the next line turns a limit of zero or
                                        // less into 20.
                                        int round =
                                            config.GetFloorByLayer(floor).get_CombatMaxRound();
                                        round = round <= 0 ? 20 : round;
                                        rounds.add(round);
                                    }
                                }

                                if (npcs.size() == 0)
                                    result = 7536792;
                                else
                                {
                                    MelaleucaFloorData data =
                                        playerNode.getPlayerInfo().getMelaleucaFloorData();
                                    // Besides what the single-challenge handler passes, this
                                    // result handler also gets combatCount and the loaded
                                    // combatPlayer.
                                    QueryMelaleucaFloorContinueCombatResultRes res =
                                        new QueryMelaleucaFloorContinueCombatResultRes(request.getCallback(),
                                            playerId,
                                            count,
                                            rank,
                                            week,
                                            data,
                                            sender,
                                            now,
                                            combatCount,
                                            combatPlayer,
                                            cd);
                                    int sequenceId = ServerDataGS.asyncClient.getSequenceId();
                                    CombatData d = new CombatData();
                                    // i counts only the NPCs that were loaded. With count 3, the
                                    // copies at i = 0 and 3 start fresh, and those at 1, 2, 4 and
                                    // 5 carry HP over.
                                    int i = 0;
                                    for (CombatPlayer npc : npcs)
                                    {
                                        // 每轮连续挑战的第一场之外继承血量
                                        CombatPlayer temp = combatPlayer.copy();
                                        if (i % count != 0)
                                            temp.setExtendsHP(true);
                                        d.addPlayer(temp);
                                        d.addPassivePlayers(npc);
                                        i++;
                                    }

                                    int sceneId =
                                        cd.get_SceneConfig().get_towerBattleSceneId();
                                    d.setSceneId(sceneId);
                                    d.setSequenceId(sequenceId);
                                    d.setIsLoseAutoSkip(1);
                                    d.setMaxRoundWin(false);
                                    d.setRounds(rounds);
                                    d.setCd(cd);
                                    // All repeats go out as one CombatData in the tower battle
                                    // scene, with per-fight round limits taken from the rounds
                                    // list.
                                    ServerDataGS.asyncClient.send(d, res);

                                    // 任务事件
                                    QuestEventFactory.createMelaleucaCombatEvent(playerNode, cd);

                                    // On success this handler sends no response and the combat
                                    // lock stays held; only the player lock is released in
                                    // finally.
                                    return HandlerAction.TERMINAL;
                                }
                            }
                        }
                        // Reached only when a check after the lock failed; the lock is released at once.
                        rank.combatUnlock();
                    }
                }
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        // Failure response: the callback plus the code of the check that failed.
        builder.setCallback(request.getCallback());
        builder.setResult(result);
        Protocol protocol = new Protocol(196760);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
