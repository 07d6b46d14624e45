/*
 * Handles a client request to explore a guild stage cell that lies two cells away from a cell the
 * player moves onto. It checks the guild feature, guild membership, stage opening, map config and
 * the cell layout, then works under a player lock, a guild lock and, when needed, a per-stage
 * lock. On a first visit it charges the explore cost and credits explore values. It then acts on
 * the cell's event type: combat events go to the async combat client, where the reply is deferred,
 * boss events get their HP set up, and box events roll rewards. Finally it updates the player's
 * position, map completion and the DB, and replies with a result code and the stage info.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;
import ClientServerCommon.Reward;

import com.jalrevex.combat.record.CombatPlayer;
import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.asyncclient.CombatData;
import com.jalrevex.corgi.server.asyncclient.QueryGuildStageEnemyCombatResultRes;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageData;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageMsgUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.RewardDBGroup;
import com.jalrevex.gamedata.player.genplayer.GenCombatNormalPlayer;
import com.jalrevex.gamedata.player.genplayer.GenCombatNpcPlayer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Message handler for the guild stage explore request; it holds no per-request state in fields, so
 * everything lives in locals of handleClientMessage.
 */
public class CG_GuildStageExploreReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageExploreReqHandler.class);

    /**
     * Every early failure sets result and breaks out of the labelled do-while, so the nested
     * finally blocks release the locks in reverse order before the single reply at the end. The
     * combat branch is the only path that returns without sending that reply.
     */
    @Override
    public HandlerAction handleClientMessage(ClientNode client, Protocol protocol)
    {
        logger.info("recv CG_GuildStageExploreReq, playerId = {}",client.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_GuildStageExploreReq rev = (GameProtocolsForClient.CG_GuildStageExploreReq) protocol
                .getProtoBufMessage();
        // Gives the request callback and the shared transmitter to the MessageHandler base before
        // any step that can fail.
        super.setExceptionCallbackForClient(rev.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        // The reply is filled in step by step and sent only after all locks are released.
        GameProtocolsForClient.GC_GuildStageExploreRes.Builder builder = GameProtocolsForClient.GC_GuildStageExploreRes
                .newBuilder();
        Protocol retProtocol = new Protocol(197049);

        builder.setCallback(rev.getCallback());

        int playerId = client.getClientUID().getPlayerID();

        // Any path that reaches the end without assigning result sends this initial value. Each
        // failure branch overwrites it before breaking.
        int result = 1245625;

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        // Collects the cost and reward sync for the client across steps. It goes into the reply,
        // and on the combat path it is handed to the result handler instead.
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

        int moveIndex = rev.getMoveIndex();
        int exploreIndex = rev.getExploreIndex();

        // Declared outside the locked block because the finally code, the post-event steps and the
        // combat handler all need them. status stays -1 only when a failure happens before the
        // stage is read.
        Stage exploreStage = null;
        int status = -1;

        PlayerNode playerNode = null;
        // Taken before the try, so the unlock in the outer finally only pairs with a lock that
        // succeeded.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            // The do-while(false) is a single-pass block used only as a break target. The label is
            // needed inside the switch below, where a plain break would only leave the switch.
            handle:
            do
            {
                if (BaseInfoConfigMgr.getInstance().getCfg().isShowGuild() == false)
                {
                    result = 6488425;
                    break;
                }

                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    // playernode获取失败
                    result = 3342777;
                    break;
                }
                GuildStageConfig guildStageCfg = cd.get_GuildStageConfig();
                if (guildStageCfg == null)
                {
                    // config错误
                    result = 4391353;
                    break;
                }
                if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                {
                    result = 7537001;
                    break;
                }
                // If no guild is found, the break happens before lockGuild, so unlockGuild is
                // never called with a null guild.
                Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                if (guild == null)
                {
                    result = 5439929;
                    break;
                }
                // Guild lock nested inside the player lock; it is released by the inner finally
                // even on the breaks below.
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

                    // One nowTime is shared by all the refreshes. They run before isStageOpen and
                    // the player's stage data are read, so both checks see state refreshed to this
                    // moment.
                    long nowTime = System.currentTimeMillis();
                    guildStageMgr.activityChange(playerNode, cd, guild.getGuildId());
                    int mapIndex = GuildMgr.getInstance().getStageActivityNum();
                    GuildMgr.getInstance().rankRefresh(cd, nowTime, mapIndex);
                    guildStageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, nowTime, mapIndex, guild);
                    StageUtil.playerDayRefresh(playerNode, guildStageCfg, nowTime, guild.getGuildId());
                    GuildStageData stageData = playerNode.getPlayerInfo().getGuildStageData();

                    if (!guildStageMgr.isStageOpen())
                    {
                        // 功能开启时间结束
                        result = 8585677;
                        break;
                    }

                    // The map is taken from the player's own stage data, not from the request.
                    int mapNum = stageData.getMapNum();

                    // Both the per-activity base info and the map info must exist; a missing entry
                    // in either gives the same result code.
                    GuildStageConfig.MapBaseInfo mapbaseInfo = StageUtil.getMapBaseInfo(guildStageCfg, mapIndex, mapNum);
                    if (mapbaseInfo == null)
                    {
                        // config配置错误
                        result = 6488505;
                        break;
                    }

                    GuildStageConfig.MapInfo mapInfo = guildStageCfg.GetMapInfoByNum(mapNum);
                    if (mapInfo == null)
                    {
                        // config配置错误
                        result = 6488505;
                        break;
                    }
                    // The map's initial cell is the only index exempt from the event-config check
                    // further down.
                    int initIndex = guildStageCfg.GetInitIndexByMapNum(mapNum);
                    // 校验移动到点是否可以和探索点关联
                    GuildStageConfig.Stage moveStageCfg = mapInfo.GetStageByIndex(moveIndex);
                    if (moveStageCfg == null)
                    {
                        // 移动不存在的点
                        result = 13828537;
                        break;
                    }

                    GuildStageConfig.Stage exploreStageCfg = mapInfo.GetStageByIndex(exploreIndex);
                    if (exploreStageCfg == null)
                    {
                        // 探索不存在的点
                        result = 16974265;
                        break;
                    }

                    // Neither endpoint may be of type 2, while the cell between them must be type
                    // 2. Together with the distance check, this allows exactly one middle cell
                    // between the move and explore cells.
                    if (moveStageCfg.get_Type() == 2 || exploreStageCfg.get_Type() == 2)
                    {
                        result = 9634233;
                        break;
                    }

                    if (!StageUtil.checkIndexDistance(moveIndex, exploreIndex, 2))
                    {
                        // 关卡距离不为2
                        result = 10682809;
                        break;
                    }
                    int middleIndex = StageUtil.GetMiddleIndex(moveIndex, exploreIndex);
                    GuildStageConfig.Stage middelStageConfig = mapInfo.GetStageByIndex(middleIndex);
                    if (middelStageConfig == null)
                    {
                        // 中间点不存在
                        result = 11731385;
                        break;
                    }

                    if (middelStageConfig.get_Type() != 2)
                    {
                        // 暂时不开放两格探索
                        result = 12779961;
                        break;
                    }

                    // Runtime stage state is looked up per guild, map and index, so all members of
                    // a guild share it.
                    Stage moveStage = StageUtil.getStage(guild.getGuildId(), mapNum, moveIndex);

                    if (moveStage == null)
                    {
                        // 移动的目标位置不存在
                        result = 14877113;
                        break;
                    }

                    // The player can only step onto a move cell whose shared status is 3.
                    if (moveStage.getStatus() != 3)
                    {
                        // 移动点未完成
                        result = 15925689;
                        break;
                    }

                    exploreStage = StageUtil.getStage(guild.getGuildId(), mapNum, exploreIndex);

                    if (exploreStage == null)
                    {
                        // 探索的目标位置不存在
                        result = 18022841;
                        break;
                    }
                    // Snapshot of the status before this call changes it. The position logic after
                    // the event uses this snapshot, not the updated status.
                    status = exploreStage.getStatus();
                    GuildStageConfig.Event eventConfig = guildStageCfg.GetEventByTypeAndEventId(exploreStage.getEventType(),
                            exploreStage.getEventId());
                    if (exploreStage.getIndex() != initIndex && eventConfig == null)
                    {
                        // scan事件扭转,但是没event
                        result = 19071417;
                        break;
                    }

                    // 事件已完成，不锁点，直接到战报返回
                    boolean isThisTimeLock = false;
                    // With status 3 the whole block is skipped: no lock, no cost and no event.
                    // Control goes straight to the map completion check, the move and the reply.
                    if (status != 3)
                    {
                        // Only boss events (types 3 and 4) that are already at status 2 skip the
                        // lock. Every other case must win lock(), and if it fails the request ends
                        // before anything is changed.
                        if (status == 2 && (exploreStage.getEventType() == 3
                                || exploreStage.getEventType() == 4))
                        {
                            // boss事件已开始，不需要锁点
                        }
                        else
                        {
                            // 加锁，之前点已完成或者需要战斗
                            if (!exploreStage.lock())
                            {
                                result = 20119993;
                                break;
                            }
                            // Marks that this call owns the lock, so the finally below never
                            // releases a lock taken by another request.
                            isThisTimeLock = true;
                        }
                        try
                        {
                            // 完成事件返回终点地格
                            if (status == 3)
                            {
                                builder.setOperateType(2);
                                break;
                            }
                            else
                            {
                                // Every case that reaches this point reports operate type 1.
                                builder.setOperateType(1);
                            }
                            // The cost is charged only on the first visit (status 1). A revisit at
                            // status 2, such as a boss that has already started, costs nothing.
                            if (status == 1)
                            {
                                // 消耗战力
                                ArrayList<Cost> costs = new ArrayList<>();
                                Cost costNotEnough = new Cost();
                                CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();

                                // A single cost: the configured explore currency id, in the amount
                                // of the explore cell's Move value.
                                costs.add(new Cost(guildStageCfg.get_BaseInfos().get_ExploreCostId(), exploreStageCfg.get_Move()));
                                // When the cost is short, costNotEnough tells the client what is
                                // missing. The break leaves the labelled block, so the stage lock,
                                // guild lock and player lock are all released.
                                if (!CostAndRewardManager.checkCosts(playerNode, costs, cd,
                                        22000, costNotEnough))
                                {
                                    // 消耗不足
                                    crsForClient.setNotEnoughCost(costNotEnough);
                                    builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

                                    result = 21168569;
                                    break;
                                }
                                else
                                {
                                    crsForCost.setCosts(costs);
                                    // The cost is consumed first and then merged into crsForClient
                                    // so the client sync shows it.
                                    CostAndRewardManager.consumeCosts(playerNode, costs, cd,
                                            22000, 0,
                                            0);
                                    crsForClient.megerCostAndRewardAndSync(crsForCost);
                                    // 第一次扫描，调用统计函数
                                    for (Cost cost : costs)
                                    {
                                        if (cost.getId() == guildStageCfg.get_BaseInfos().get_ExploreCostId())
                                        {

                                            int moveCount = cost.getCount();
                                            // For example, a charge of 3 moves with an
                                            // ExploreValuePerMove of 10 credits 30 explore value
                                            // to the player. The same 30 is used for the guild
                                            // values and the explore rank below.
                                            int moveCountValue = moveCount * mapbaseInfo.get_ExploreValuePerMove();
                                            guildStageMgr.addCostMoveCount(playerId, moveCount);
                                            guildStageMgr.addPlayerExploreValue(playerId, moveCountValue);

                                            GuildStageConfig.ValueFix fixCfg = StageUtil.getFixValue(guildStageCfg,
                                                    1, mapIndex);
                                            if (fixCfg == null)
                                            {
                                                result = 22217145;
                                                break;
                                            }
                                            // The guild progress gain rounds up. With 30 explore
                                            // value and a SearchValue of 0.25, 7.5 becomes 8. The
                                            // speed value below is derived the same way from the
                                            // second fix entry.
                                            int guildFixPressValue = (int) Math
                                                    .ceil(moveCountValue * fixCfg.get_SearchValue());
                                            guildStageMgr.addGuildFixProgressValue(guildFixPressValue);

                                            fixCfg = StageUtil.getFixValue(guildStageCfg, 2, mapIndex);
                                            if (fixCfg == null)
                                            {
                                                result = 23265721;
                                                break;
                                            }
                                            int guildSpeedPressValue = (int) Math.ceil(moveCountValue * fixCfg.get_SearchValue());
                                            guildStageMgr.addGuildFixSpeedValue(guildSpeedPressValue);

                                            guildStageMgr.addExploreRank(moveCountValue, playerId);
                                        }
                                    }

                                }
                            }

                            // The player is placed on the move cell before the event is handled.
                            // On the combat return path, this is the last position change this
                            // method makes.
                            stageData.updateIndex(mapNum, moveIndex);
                            // Types 1 and 2 start a combat, types 3 and 4 are bosses and type 5 is
                            // a box. Any other type only updates position and state.
                            switch (exploreStage.getEventType())
                            {
                                case 1:
                                case 2:
                                {
                                    // The player's combat side is built from the master position;
                                    // the NPC side is built from the event config.
                                    CombatPlayer combatPlayer = GenCombatNormalPlayer.loadCombatPlayer(playerNode, cd,
                                            playerNode.getPlayerInfo().getPositionData().getMasterPositionId());
                                    if (combatPlayer == null)
                                    {
                                        result = 24314297;
                                        break handle;
                                    }
                                    CombatPlayer combatNpc = GenCombatNpcPlayer.loadCombatNpcForGuildStage(eventConfig, cd,
                                            playerId);
                                    if (combatNpc == null)
                                    {
                                        result = 25362873;
                                        break handle;
                                    }

                                    // Everything needed to finish the request later is handed to
                                    // this result handler: the callback, the client, the
                                    // accumulated sync and the locked stage context.
                                    QueryGuildStageEnemyCombatResultRes queryGuildStageEnemyCombatResultRes = new QueryGuildStageEnemyCombatResultRes(
                                            rev.getCallback(), playerId, client, crsForClient, cd, exploreStageCfg,
                                            eventConfig, exploreStage, guild, mapNum, mapIndex);

                                    int sequence = ServerDataGS.asyncClient.getSequenceId();

                                    CombatData combatData = new CombatData();
                                    combatData.addPlayer(combatPlayer);
                                    combatData.addPassivePlayers(combatNpc);

                                    combatNpc.setDisplayName(eventConfig.get_Name());
                                    combatData.setSequenceId(sequence);
                                    // 这里战斗的失败是否允许自动点击，暂定都是允许
                                    combatData.setIsLoseAutoSkip(1);

                                    combatData.setSceneId(eventConfig.get_SenceId());
                                    // Only a config value of 1 turns on the max-round win rule;
                                    // any other value leaves it off.
                                    boolean MaxRountWhoWin = false;
                                    if (eventConfig.get_MaxRountWhoWin() == 1)
                                    {
                                        MaxRountWhoWin = true;
                                    }
                                    combatData.setMaxRoundWin(MaxRountWhoWin);
                                    combatData.setMaxRecordCount(eventConfig.get_MaxRound());

                                    combatData.setCd(cd);
                                    // combatLock is taken only after the combat data is fully
                                    // built. If it fails, the request ends through break handle,
                                    // and the finally block releases the lock() taken above.
                                    if (!exploreStage.combatLock())
                                    {
                                        result = 26411449;
                                        break handle;
                                    }
                                    ServerDataGS.asyncClient.send(combatData, queryGuildStageEnemyCombatResultRes);
                                    // No reply is sent here. The finally blocks still run on this
                                    // return, so the lock() taken by this call, the guild lock and
                                    // the player lock are released before the combat result
                                    // arrives.
                                    return HandlerAction.TERMINAL;
                                }
                                case 3:
                                case 4:
                                {
                                    // Only the first discovery sets up boss HP, moves the stage to
                                    // status 2 and posts the guild news. Later visits at status 2
                                    // change nothing here.
                                    if (status == 1)
                                    {
                                        StageUtil.initBossHp(exploreStage, eventConfig);
                                        exploreStage.setStatus(2);

                                        if (guildMember != null)
                                        {
                                            GuildManager.genGuildNewsFindBoss(guild, guildMember, mapNum, eventConfig.get_Name());
                                        }
                                    }

                                }
                                    break;
                                case 5:
                                {
                                    if (status == 1)
                                    {
                                        List<Reward> results = new ArrayList<>();
                                        // One draw per reward group from a ValueRandomer loaded
                                        // with that group's weights and rewards. A null draw is
                                        // dropped, so results can hold fewer entries than there
                                        // are groups.
                                        for (int i = 0; i < eventConfig.Get_RewardGroupsCount(); i++)
                                        {
                                            ValueRandomer valueRandomer = new ValueRandomer();
                                            GuildStageConfig.RewardGroup rewardGroup = eventConfig.Get_RewardGroupsByIndex(i);
                                            for (int j = 0; j < rewardGroup.Get_RewardWeightsCount(); j++)
                                            {
                                                GuildStageConfig.RewardWeight rewardWeight = rewardGroup.Get_RewardWeightsByIndex(j);
                                                valueRandomer.addValue(rewardWeight.get_Weight(), rewardWeight.get_Reward());
                                            }
                                            valueRandomer.SetTotalValue();
                                            Object obejct = valueRandomer.RandomData();
                                            if (obejct != null)
                                            {
                                                results.add((Reward) obejct);
                                            }
                                        }

                                        // 合并发奖口径,总奖励进入缓冲器,通过通知客户端弹出内容
                                        com.jalrevex.gamedata.player.costandreward.Reward rewardAll = new com.jalrevex.gamedata.player.costandreward.Reward();
                                        for (Reward rewardClient : results)
                                        {
                                            rewardAll.megerReward(
                                                    new com.jalrevex.gamedata.player.costandreward.Reward().fromClientServerCommon(rewardClient));
                                        }
                                        StageMsgUtil.guildExploreGetBoxMsg(cd, playerNode, guildStageMgr, rewardAll);
                                        // Marking the stage as status 3 and recording who
                                        // completed it means later explores of this cell skip the
                                        // event block.
                                        exploreStage.setCompletePlayerId(playerId);
                                        exploreStage.setStatus(3);
                                        DBProtocolsForServer.RewardDBGroup pBGroup = RewardDBGroup.genRewardDBGroup(results);
                                        exploreStage.setRewardDBGroup(pBGroup);
                                        guild.getGuildStageMgr().addBoxReward(playerId, pBGroup);
                                        // bplog
                                        BPUtil.guildfight(playerNode, guild.getGuildId(), guild.getGuildLevel(), mapNum,
                                                5, 1);
                                    }

                                }
                                    break;
                                default:
                                    break;
                            }
                        }
                        finally
                        {
                            // Runs on every exit from the try, including the cost-failure break
                            // and the combat return.
                            if (isThisTimeLock)
                            {
                                exploreStage.unLock();
                            }
                        }
                    }

                    // Runs for every path that gets this far, including revisits at status 3.
                    guildStageMgr.isMapComplete(playerNode, cd, guild, mapNum, mapIndex);

                    // Example: a box found at status 1 is now status 3, but the snapshot is still
                    // 1 and the type is 5, so the player moves onto the explore cell. A boss found
                    // at status 1 keeps the player on the move cell.
                    if (status != 3
                            && (exploreStage.getEventType() == 3
                            || exploreStage.getEventType() == 4))
                    {
                        // boss事件未完成时不移动到探索点
                    }
                    else
                    {
                        stageData.updateIndex(mapNum, exploreIndex);
                    }

                    // Stage data is saved after both position updates, so the stored index matches
                    // what the client is told.
                    GuildStageMgr.updateDB(playerNode, guild.getGuildId());

                    // The stage info reflects the state after this call's changes, such as new
                    // boss HP or box completion.
                    builder.setStageInfo(exploreStage.toStageInfoProto(cd, playerId, guildStageCfg, exploreStageCfg,
                            eventConfig, guildStageMgr, mapIndex, mapNum));

                    playerNode.getPlayerInfo().getAssisantData().getGuildStage().notifyObservers();

                }
                finally
                {
                    // Guild lock released before the outer finally releases the player lock, the
                    // reverse of the order they were taken.
                    GuildMgr.unlockGuild(guild);
                }
            } while (false);
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // Reached by all paths except the combat dispatch: the reply carries the final result code
        // and the merged cost and reward sync.
        builder.setResult(result);
        builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
        retProtocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(client, retProtocol);

        return HandlerAction.TERMINAL;
    }
}
