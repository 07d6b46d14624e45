/*
 * Completes a dungeon fight once the other servers have sent back the combat result, then replies
 * to the waiting client. The constructor captures the context of the original request: callback,
 * player, zone, dungeon, NPC, dungeon config, config database and a cost/reward sync object.
 * handlerMessage locks the player and validates the player, the config and the result. It then
 * rebuilds the battle records, counts stars and grants rewards (or refunds entry costs on a
 * zero-star result). Next it updates dungeon, zone and travel state, logs and fires events, and
 * finally fills one GC_CombatRes that is sent to the stored sender whatever the outcome.
 */
package com.jalrevex.corgi.server.asyncclient;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.NpcConfig;

import com.jalrevex.combat.record.BattleRecord;
import com.jalrevex.combat.record.CombatResultAndReward;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.dbclient.KodLogUtil;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.dungeon.data.Dungeon;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonData;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonMgr;
import com.jalrevex.corgi.server.gameserver.dungeon.util.DungeonUtil;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryDungeonCombatResultRes implements AsyncMessager
{
    /**
     * Echoed back unchanged in the reply so the client can match it to its original request.
     */
    private int callback;
    private int playerId;
    private int zoneId;
    private int dungeonId;
    private int dungeonType;
    private int npcId;
    /**
     * Client connection the reply is sent to at the end of handlerMessage.
     */
    ClientNode sender;
    /**
     * Sync object supplied at construction; the reward granted here is merged into it, so the
     * client receives its prior contents plus the reward.
     */
    CostAndRewardAndSync crsForClient;
    CampaignConfig.Dungeon dungeonCfg;
    ConfigDatabase cd;
    private static final Logger logger = LoggerFactory.getLogger(QueryDungeonCombatResultRes.class);

    public QueryDungeonCombatResultRes(int callback, int playerId, int zoneId, int dungeonId, int dungeonType, ClientNode sender, CostAndRewardAndSync crsToclient, CampaignConfig.Dungeon dungeon, int npcId, ConfigDatabase cd)
    {
        this.callback = callback;
        this.playerId = playerId;
        this.dungeonId = dungeonId;
        this.zoneId = zoneId;
        this.sender = sender;
        this.dungeonType = dungeonType;
        this.crsForClient = crsToclient;
        this.dungeonCfg = dungeon;
        this.npcId = npcId;
        this.cd = cd;
    }

    public String getName()
    {
        // Returns the simple class name, here "QueryDungeonCombatResultRes".
        return this.getClass().getSimpleName();
    }

    @Override
    public void handlerMessage(Protocol message)
    {
        logger.info("recv QueryDungeonCombatResultRes, playerId = {}", playerId);
        // The message must carry a QueryCombatResultRes payload; this cast runs before the player
        // lock is taken.
        ServersProtocolsForServer.QueryCombatResultRes request = (ServersProtocolsForServer.QueryCombatResultRes) message.getProtoBufMessage();
        GameProtocolsForClient.GC_CombatRes.Builder builder = GameProtocolsForClient.GC_CombatRes.newBuilder();
        Protocol protocol = new Protocol(196714);
        builder.setCallback(callback);
        // Each failure branch overwrites this code, but the success path never reassigns it, so a
        // completed combat is reported with this initial value.
        int result = 1245290;
        PlayerNode playerNode = null;
        // The lock is taken before the try, and the finally block releases it on every path,
        // including exceptions. The reply itself is sent after the lock has been released.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
                result = 9633898;
            else
            {
                CampaignConfig campaignCfg = cd.get_CampaignConfig();
                if (campaignCfg == null)
                {
                    result = 3342442;
                }
                else
                {
                    int npcResourceId = 0;
                    // If the NPC id has no config, npcResourceId stays 0 and is still passed to
                    // the star evaluation below.
                    NpcConfig.Npc npcCfg = cd.get_NpcConfig().GetNpcById(npcId);
                    if (npcCfg != null) 
                    {
                        npcResourceId = npcCfg.get_avatarId();
                    }
                    // Any result other than 544773 is treated as failure and skips all reward and
                    // state changes.
                    if (request.getResult() != 544773)
                    {
                        // forward the servers' failure code to the client
                        result = request.getResult();
                    }
                    else if (request.getBatttleRecordsCount() <= 0)
                    {
                        result = 6291460;
                    }
                    else
                    {
                        DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
                        Dungeon dungeon = dungeonData.getDungeonById(dungeonId);
                        int logEventId = getLogEventId(campaignCfg, zoneId);
                        BattleRecord battleRecordtemp = new BattleRecord();
                        // Only the first record is decoded here, as a gate: the fight is processed
                        // only if it has at least one team record, otherwise the result is set to
                        // 7340036.
                        battleRecordtemp.fromProtoBufClass(request.getBatttleRecords(0));
                        if (battleRecordtemp.getTeamRecords() != null && battleRecordtemp.getTeamRecords().size() > 0)
                        {
                            // The star count is the number of star conditions met across all
                            // returned battle records. For example, two met conditions give
                            // starNum 2, and none give 0, which the code below handles as a failed
                            // run.
                            List<Integer> starCompleteIndexs = QueryCombatResultResHandler.getStarCompleteIndexs(request.getBatttleRecordsList(), dungeonCfg, npcResourceId);
                            int starNum = starCompleteIndexs.size();
                            //create battleRecords
                            LinkedList<BattleRecord> battleRecords = new LinkedList<BattleRecord>();
                            CombatResultAndReward combatResultAndReward = new CombatResultAndReward();
                            // Every protobuf record is converted in order into the list stored on
                            // the combat result for the client.
                            for (int i = 0, battleRecordsCount = request.getBatttleRecordsCount(); i < battleRecordsCount; i++)
                            {
                                BattleRecord battleRecord = new BattleRecord();
                                battleRecord.fromProtoBufClass(request.getBatttleRecords(i));
                                battleRecords.add(battleRecord);
                            }
                            combatResultAndReward.setBattleRecords(battleRecords);
                            // The dungeon status is set to 1 for every processed fight, whether or
                            // not any stars were earned.
                            dungeonData.getDungeonById(dungeonId).setStatus(1);

                            Reward rewardAll = new Reward();
                            // On a zero-star result, each configured entry cost is turned into a
                            // reward of the same item and count, so the player gets the entry cost
                            // back. For example, an entry cost of 6 of an item returns 6 of that
                            // item.
                            if (starNum <= 0) // failed dungeon need reback cost item
                            {
                                ArrayList<Cost> costs = new ArrayList<Cost>();
                                for (int i = 0; i < dungeonCfg.Get_enterCostsCount(); ++i)
                                {
                                    int costItemId = dungeonCfg.Get_enterCostsByIndex(i).get_id();
                                    int costItemCount = dungeonCfg.Get_enterCostsByIndex(i).get_count();
                                    Cost cost = new Cost(costItemId, costItemCount);
                                    costs.add(cost);
                                }
                                Reward reward = Reward.getRewardFromCosts(costs);
                                rewardAll.megerReward(reward);
                            }
                            //create fix reward (exp and silver), pass reward, first pass reward, 3 star reward
                            Reward rewardFix = new Reward();
                            Reward passReward = new Reward();
                            Reward firstPassReward = new Reward();
                            // Fixed, pass, first-pass and three-star rewards are only built when
                            // at least one star was earned. Otherwise these three Reward objects
                            // stay empty but are still attached to the result.
                            if (starNum > 0)
                            {
                                for (int i = 0; i < dungeonCfg.Get_fixedRewardsCount(); ++i)
                                {
                                    Reward temp = new Reward();
                                    temp.fromClientServerCommon(dungeonCfg.Get_fixedRewardsByIndex(i));
                                    rewardFix.megerReward(temp);
                                }
                                passReward.megerReward(RewardGen.getRewardFromRewardSetId(dungeonCfg.get_passRewardSetId(), cd));
                                //first pass reward
                                if (starNum > 0 && dungeonData.getDungeonById(dungeonId).getBestRecord() == 0 && dungeonCfg.get_firstPassRewardSetId() != 0)
                                {
                                    logger.debug("first pass reward");
                                    firstPassReward.megerReward(RewardGen.getRewardFromRewardSetId(dungeonCfg.get_firstPassRewardSetId(), cd));
                                }
                                //first three stars pass reward
                                if (starNum == 3 && dungeonData.getDungeonById(dungeonId).getBestRecord() != 3 && dungeonCfg.get_firstThreeStarRewardSetId() != 0)
                                {
                                    logger.debug("first three stars pass reward");
                                    passReward.megerReward(RewardGen.getRewardFromRewardSetId(dungeonCfg.get_firstThreeStarRewardSetId(), cd));
                                }
                            }

                            combatResultAndReward.setDungeonReward_ExpSilver(rewardFix);
                            combatResultAndReward.setDungeonReward(passReward);
                            combatResultAndReward.setFirstpassReward(firstPassReward);
                            combatResultAndReward.setStarCompleteIndexs(starCompleteIndexs);
                            combatResultAndReward.setStarNum(starNum);
                            combatResultAndReward.setCombatNumMax(request.getCombatNumMax());
                            combatResultAndReward.setCombatNumReal(request.getCombatNumReal());

                            //add all reward
                            rewardAll.megerReward(passReward);
                            rewardAll.megerReward(firstPassReward);
                            rewardAll.megerReward(rewardFix);
                            CostAndRewardAndSync crsForReward = new CostAndRewardAndSync();
                            crsForReward.mergeReward(rewardAll);
                            // The rewards are applied to the player under the log event id from
                            // getLogEventId. crsForReward carries the same total only so it can be
                            // merged into the client's sync data.
                            CostAndRewardManager.addReward(playerNode, rewardAll, cd, logEventId);// cost from request msg, reward from servers
                            this.crsForClient.megerCostAndRewardAndSync(crsForReward);

                            //update dungeon and log
                            if (starNum > 0)
                            {
                                // Today's completion count and the campaign log only change when
                                // at least one star was earned.
                                dungeon.addTodayCompleteTimes();
                                KodLogUtil.campaign_record(playerNode, dungeon);
                            }
                            // The best record only ever rises: with a best of 2, a 3-star run
                            // stores 3, while a 1-star run leaves 2.
                            if (starNum > dungeonData.getDungeonById(dungeonId).getBestRecord())
                            {
                                dungeon.setBestRecord(starNum);
                            }
                            //update zone status
                            if (dungeonType == 1 && (dungeonCfg.get_DungeonDifficulty() == 1) && (dungeonData.getZones().get(zoneId) == null || dungeonData.getZones().get(zoneId) != 3) && starNum > 0)
                            {
                                CampaignConfig.Zone zone = cd.get_CampaignConfig().GetZoneById(zoneId);
                                boolean testResult = true;
                                // testResult stays true only if no difficulty-1 dungeon in the
                                // zone has a higher id than this one. For example, with dungeons
                                // 101, 102 and 103, clearing 103 sets zone status 3, while
                                // clearing 102 sets 2.
                                for (int i = 0; i < zone.GetDungeonDifficultyByDifficulty(1).Get_dungeonsCount(); i++)
                                {
                                    if (dungeonId < zone.GetDungeonDifficultyByDifficulty(1)
                                            .Get_dungeonsByIndex(i).get_dungeonId())
                                    {
                                        testResult = false;
                                    }
                                }
                                if (testResult)
                                {
                                    DungeonMgr.updateZoneStatus(playerNode, zoneId, 3);
                                }
                                else
                                {
                                    DungeonMgr.updateZoneStatus(playerNode, zoneId, 2);
                                }
                            }
                            //update travel
                            if (starNum > 0)
                            {
                                CampaignConfig.TravelTrader travelTraderCfg = campaignCfg.GetTravelTradeByDungeonId(dungeonId);
                                // Travel opens only if this dungeon has a travel-trader config and
                                // the stars meet its threshold. For example, a threshold of 2
                                // opens on 2 or 3 stars but not on 1. Only then is the travel data
                                // added to the reply.
                                if (travelTraderCfg != null && starNum >= travelTraderCfg.get_openNeedStars())
                                {
                                    DungeonMgr.openTravel(playerNode, dungeonId);
                                    builder.setTravelData(dungeonData.getTravels().get(dungeonId).toProtoBuffer(campaignCfg, dungeonId));
                                }
                            }

                            //update dungeon Mgr
                            DungeonMgr.updateDungeon(playerNode, zoneId);
                            //update dungeon data
                            DungeonMgr.updatePlayerDungeonData(playerNode);
                            //notify assistant data
                            playerNode.getPlayerInfo().getAssisantData().getDungeonCombat().notifyObservers();
                            // fill resData 
                            builder.setZoneStatus(dungeonData.getZones().get(zoneId));
                            // The sync object is serialized only after the reward merge above, so
                            // the reply includes both the incoming entries and the new reward.
                            builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                            builder.setCombatResultAndReward(combatResultAndReward.toProtobuf());
                            builder.setDungeon(dungeon.toProtoBuffer());
                            if (starNum > 0)// record log
                            {
                                // The fight is logged with "1" when at least one star was earned
                                // and "0" otherwise. Quest combat events are created only for
                                // successful fights outside activity zones.
                                BPUtil.pveFight(playerNode, dungeonId, "1", DungeonUtil.getDungeonType(campaignCfg, zoneId), "1", zoneId, starNum);
                                if (campaignCfg.IsActivityZoneId(zoneId) == false)
                                {
                                    QuestEventFactory.createCombatEvent(playerNode, 1, dungeonCfg.get_DungeonDifficulty(), dungeonId, 1, cd);
                                }
                            }
                            else
                            {
                                BPUtil.pveFight(playerNode, dungeonId, "1", DungeonUtil.getDungeonType(campaignCfg, zoneId), "0", zoneId, starNum);
                            }
                            // Only the pass and first-pass rewards are passed to the broadcaster;
                            // the fixed reward and any cost refund are not.
                            FlowMessageBroadcaster.prepareBroadcastRewardMsg(playerNode, passReward, FlowMessageBroadcaster.Position.DUNGEON);
                            FlowMessageBroadcaster.prepareBroadcastRewardMsg(playerNode, firstPassReward, FlowMessageBroadcaster.Position.DUNGEON);
                        }
                        else
                        {
                            result = 7340036;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.error(ExceptionUtils.getStackTrace(e));
            // Any exception replaces the result with 2097153. Fields already set on the builder
            // before the failure stay in place and are sent with the reply.
            result = 2097153;
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        // The reply is sent on every path that reaches here, success or failure, to the sender
        // captured at construction.
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return;
    }
    
    private int getLogEventId(CampaignConfig campaignCfg, int zoneId) 
    {
        // Returns 12402 for normal zones and 12403 for zones the campaign config marks as activity
        // zones. The value is used as the log event id when rewards are granted.
        int logEventId = 12402;
        if (campaignCfg.IsActivityZoneId(zoneId)) 
        {
            logEventId = 12403;
        }
        return logEventId;
    }
}
