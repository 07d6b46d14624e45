/*
 * Handles a client request to climb several tower layers in one combat. Under the player lock it
 * checks the player, the function gate, the chosen position, the config and the challenge entry,
 * then loads the player's combat side. It then takes the rank's combat lock and checks the daily
 * fail limit. Next it pairs one copy of the player with one NPC per layer above the rank's day
 * layer and hands the batch to the async client with a QueryMelaleucaFloorCombatResultRes, which
 * receives the outcome. On success nothing is sent here; every failure sends its result code back
 * to the client.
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
import com.jalrevex.corgi.server.asyncclient.QueryMelaleucaFloorCombatResultRes;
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

public class CG_MelaleucaFloorCombatReqHandler extends MessageHandler
{
    private static Logger logger = LoggerFactory.getLogger(CG_MelaleucaFloorCombatReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        final GameProtocolsForClient.CG_MelaleucaFloorCombatReq request =
            (GameProtocolsForClient.CG_MelaleucaFloorCombatReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_MelaleucaFloorCombatRes.Builder builder =
            GameProtocolsForClient.GC_MelaleucaFloorCombatRes.newBuilder();
        int playerId = sender.getClientUID().getPlayerID();

        final int gotoLayer = request.getLayers();
        // This is only a starting code: each failed check below replaces it, so the response
        // always carries the code of the check that failed.
        int result = 1245334;
        // Time and week are fixed once here and passed to the result handler, so the combat counts
        // toward the week in which the request arrived.
        long now = System.currentTimeMillis();
        int week = RankMgr.getWeek(now);
        final CommonProtocols.Position position = request.getPosition();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        logger.info("recv CG_MelaleucaFloorCombatReq... playerId = {}", playerId);

        // The player lock covers all checks and the send, and the finally block releases it on
        // every path, including the early return after a successful send.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            // A missing node, a closed function gate or a position id not found among the player's
            // positions all end the request before any rank state is touched.
            if (playerNode == null || playerNode.getPlayerInfo() == null)
                result = 2293910;
            else if (!FunctionOpenUtil.isFunctionOpen(
                cd,
                playerNode,
                43))
                result = 4391058;
            else if (playerNode.getPlayerInfo().getPositionData().getPositions().get(
                position.getPositionId()) == null)
                result = 2293910;
            // 配置没找到，容错处理
            else if (cd == null || cd.get_MelaleucaFloorConfig() == null)
                result = 3342486;
            else
            {
                MelaleucaFloorConfig config = cd.get_MelaleucaFloorConfig();
                // The requested layer count must match a configured challenge entry; only the
                // entry's existence is checked here.
                MelaleucaFloorConfig.Challenge ch = config.GetChallengeByLayers(gotoLayer);
                if (ch == null)
                    result = 4391062;
                else
                {
                    // Loaded before the combat lock is taken, so a null result needs no unlock.
                    CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayerForDongeon(
                        playerNode,
                        cd,
                        position,
                        0);
                    if (combatPlayer == null)
                        result = 13828202;
                    else
                    {
                        // Once combatLock succeeds, every failing branch below falls through to
                        // combatUnlock. A false return is reported as a failure without unlocking.
                        Rank rank = RankMgr.getInstance().getPlayerRank(playerId, week, true);
                        if (!rank.combatLock())
                            result = 2293910;
                        else
                        {
                            int playerVipLevel = playerNode.getGamePlayer().getVipLevel();
                            // Rejects once the day's fail count reaches the VIP limit for the
                            // player's level: with a limit of 3, a count of 3 is refused and a
                            // count of 2 is allowed.
                            if (rank.getDayFailsCount() >= cd.get_VipConfig().GetVipLimitByVipLevel(
                                playerVipLevel,
                                36))
                                result = 7536790;
                            else
                            {
                                // NPC layers follow the rank's day layer: with day layer 5 and
                                // gotoLayer 3, layers 6, 7 and 8 are loaded. A layer without an
                                // NPC is skipped and adds no round entry, so npcs and rounds stay
                                // the same length.
                                int start = rank.getDayLayer();
                                ArrayList<CombatPlayer> npcs = new ArrayList<CombatPlayer>();
                                ArrayList<Integer> rounds = new ArrayList<Integer>();
                                for (int i = 1; i <= gotoLayer; ++i)
                                {
                                    CombatPlayer player =
                                        GenCombatNpcPlayer.loadMelaleucaFloorCombatNpc(
                                            start + i,
                                            cd);
                                    if (player != null)
                                    {
                                        npcs.add(player);
                                        // 超过最后一层，使用最后一层的回合数配置
                                        int floor =
                                            start + i > config.Get_FloorsCount() ? config.Get_FloorsCount()
                                                : start + i;
                                        // Example: with 100 floors configured, layer 102 takes
                                        // floor 100's round limit.
                                        int round =
                                            config.GetFloorByLayer(floor).get_CombatMaxRound();
                                        // A limit of zero or less falls back to 20 rounds.
                                        round = round <= 0 ? 20 : round;
                                        rounds.add(round);
                                    }
                                }

                                // Fails when no requested layer produced an NPC.
                                if (npcs.size() == 0)
                                    result = 6488214;
                                else
                                {
                                    MelaleucaFloorData data =
                                        playerNode.getPlayerInfo().getMelaleucaFloorData();
                                    QueryMelaleucaFloorCombatResultRes res =
                                        new QueryMelaleucaFloorCombatResultRes(
                                            request.getCallback(),
                                            playerId,
                                            gotoLayer,
                                            rank,
                                            week,
                                            data,
                                            sender,
                                            now,
                                            cd);
                                    int sequenceId = ServerDataGS.asyncClient.getSequenceId();
                                    CombatData d = new CombatData();
                                    boolean first = true;
                                    // Players and NPCs are added in pairs, in the same order as
                                    // the rounds list. Every copy after the first gets
                                    // setExtendsHP(true), while the first starts from its loaded
                                    // state.
                                    for (CombatPlayer npc : npcs)
                                    {
                                        CombatPlayer temp = combatPlayer.copy();
                                        if (!first)
                                            temp.setExtendsHP(true);
                                        d.addPlayer(temp);
                                        d.addPassivePlayers(npc);
                                        first = false;
                                    }

                                    int sceneId =
                                        cd.get_SceneConfig().get_towerBattleSceneId();
                                    d.setSceneId(sceneId);
                                    d.setSequenceId(sequenceId);
                                    d.setIsLoseAutoSkip(1);
                                    d.setMaxRoundWin(false);
                                    d.setRounds(rounds);
                                    d.setCd(cd);
                                    // The result handler carries the rank, week, floor data,
                                    // sender, time and config, so everything needed to apply the
                                    // outcome travels with the request.
                                    ServerDataGS.asyncClient.send(d, res);

                                    // 任务事件
                                    QuestEventFactory.createMelaleucaCombatEvent(playerNode, cd);

                                    // On success this handler sends no response and does not
                                    // release the combat lock; the finally block releases only the
                                    // player lock.
                                    return HandlerAction.TERMINAL;
                                }
                            }
                            // Reached only when a check after the lock failed; the lock is released at once.
                            rank.combatUnlock();
                        }
                    }
                }
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        // Failure response: the client's callback plus the result code of the check that failed.
        builder.setCallback(request.getCallback());
        builder.setResult(result);
        Protocol protocol = new Protocol(196758);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
