/*
 * Converts guild-stage runtime state into protobuf DB messages for storage. Most methods take the
 * GuildStageMgr and read one of its collections through a getter, while the others take a single
 * map, list, deque or StageRank directly. Each method makes its own builder, fills nested
 * sub-builders, and adds each finished sub-message with build() before returning the outer
 * message. The methods share no state and write nothing back, so they can be called in any order
 * and each result is a separate snapshot.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.util;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossHurtRank;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossTalent;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.MapInfo;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.StageRank;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Static helpers that copy guild-stage state into DB protobuf messages. Each one walks its source
 * once, and an empty source gives an empty message. Repeated fields follow the source's iteration
 * order, which for hash maps is unsorted. Iteration over ConcurrentHashMap is weakly consistent,
 * so an entry changed during the copy may or may not be included.
 */
public class GuildProtoUtil
{

    /**
     * The map must not be null, since entrySet() is called on it directly. Each entry becomes one
     * IdValueDB.
     */
    public static DBProtocolsForServer.IdValuesInfoDB genIdValuesInfoDBProto(ConcurrentHashMap<Integer, Integer> id_Values)
    {
        DBProtocolsForServer.IdValuesInfoDB.Builder builder = DBProtocolsForServer.IdValuesInfoDB.newBuilder();
        Set<Map.Entry<Integer, Integer>> entrySet = id_Values.entrySet();
        for (Map.Entry<Integer, Integer> entry : entrySet)
        {
            DBProtocolsForServer.IdValueDB.Builder subbuilder = DBProtocolsForServer.IdValueDB.newBuilder();
            // Keys and values are unboxed into the int fields. For example, a map {3→10, 7→0}
            // gives two IdValueDB entries, (3,10) and (7,0), in whatever order entrySet yields
            // them.
            subbuilder.setId(entry.getKey());
            subbuilder.setValue(entry.getValue());
            builder.addIdValueDBs(subbuilder.build());
        }
        return builder.build();
    }



    /**
     * The method only calls a getter on the manager and builds a new message from it, so the
     * manager's per-player message map is left as it was.
     */
    public static DBProtocolsForServer.UnHandlePersonMessageInfoDB genUnHandlePersonMessageInfoDBProto(GuildStageMgr guildStageMgr)
    {
        DBProtocolsForServer.UnHandlePersonMessageInfoDB.Builder builder = DBProtocolsForServer.UnHandlePersonMessageInfoDB.newBuilder();
        // Each player key yields one PersonMessageDB, even when that player's message list is
        // empty. Messages keep their vector order.
        Set<Map.Entry<Integer, Vector<String>>> entrySet = guildStageMgr.getPlayer_PersonMessage().entrySet();
        for (Map.Entry<Integer, Vector<String>> entry : entrySet)
        {
            DBProtocolsForServer.UnHandlePersonMessageInfoDB.PersonMessageDB.Builder builder1 = DBProtocolsForServer.UnHandlePersonMessageInfoDB.PersonMessageDB.newBuilder();
            builder1.setPlayerId(entry.getKey());
            Vector<String> msgs = entry.getValue();
            // A Vector's iterator is fail-fast, so if another thread adds to this vector during
            // the copy, the loop can throw ConcurrentModificationException instead of skipping the
            // change.
            for (String msg : msgs)
            {
                // Protobuf builders reject null, so a null string in the vector would make
                // addMessages throw NullPointerException.
                builder1.addMessages(msg);
            }
            builder.addPersonMessageDBs(builder1.build());
        }
        return builder.build();
    }

    /**
     * The map key becomes the rank. For example, an entry 1→[A,B] becomes one RankShowRewardDB
     * with rank 1 and showRewards A then B.
     */
    public static DBProtocolsForServer.RankShowRewardInfoDB genRankShowRewardInfoDBProto(GuildStageMgr guildStageMgr)
    {
        DBProtocolsForServer.RankShowRewardInfoDB.Builder builder = DBProtocolsForServer.RankShowRewardInfoDB.newBuilder();
        // The map key is written as the rank, and the rewards are copied in vector order.
        Set<Map.Entry<Integer, Vector<CommonProtocols.ShowReward>>> entrySet = guildStageMgr.getLastExploreRankShowReward().entrySet();
        for (Map.Entry<Integer, Vector<CommonProtocols.ShowReward>> entry : entrySet)
        {
            DBProtocolsForServer.RankShowRewardInfoDB.RankShowRewardDB.Builder builder1 = DBProtocolsForServer.RankShowRewardInfoDB.RankShowRewardDB
                    .newBuilder();
            builder1.setRank(entry.getKey());
            Vector<CommonProtocols.ShowReward> rewards = entry.getValue();
            for (CommonProtocols.ShowReward rew : rewards)
            {
                // ShowReward is already a protobuf message, so it is appended unchanged with no
                // conversion step.
                builder1.addShowRewards(rew);
            }
            builder.addRankShowRewardDBs(builder1.build());
        }
        return builder.build();
    }

    /**
     * This uses the same id/value shape as genIdValuesInfoDBProto, but the pairs come from the
     * manager's explore-point map and go into the playerExplorePoints field of a
     * PlayerExploreInfoDB.
     */
    public static DBProtocolsForServer.PlayerExploreInfoDB genPlayerExplorePointInfoDBProto(GuildStageMgr guildStageMgr)
    {
        DBProtocolsForServer.PlayerExploreInfoDB.Builder builder = DBProtocolsForServer.PlayerExploreInfoDB.newBuilder();
        Set<Map.Entry<Integer, Integer>> entrySet = guildStageMgr.getPlayer_explorePoints().entrySet();
        for (Map.Entry<Integer, Integer> entry : entrySet)
        {
            DBProtocolsForServer.IdValueDB.Builder builder1 = DBProtocolsForServer.IdValueDB.newBuilder();
            builder1.setId(entry.getKey());
            builder1.setValue(entry.getValue());
            builder.addPlayerExplorePoints(builder1.build());
        }
        return builder.build();
    }

    public static DBProtocolsForServer.BossTalentInfoDB genBossTalentInfoDBProto(GuildStageMgr guildStageMgr)
    {
        DBProtocolsForServer.BossTalentInfoDB.Builder builder = DBProtocolsForServer.BossTalentInfoDB.newBuilder();
        // Only the map values are written. Each BossTalentDB is identified by the talentId held
        // inside the BossTalent, not by the map key.
        Collection<BossTalent> bossTalents = guildStageMgr.getBossTalents().values();
        for (BossTalent bossTalent : bossTalents)
        {
            DBProtocolsForServer.BossTalentInfoDB.BossTalentDB.Builder builder1 = DBProtocolsForServer.BossTalentInfoDB.BossTalentDB.newBuilder();
            // Nothing here removes duplicates, so two BossTalent values with the same talentId
            // would both be written.
            builder1.setTalentId(bossTalent.getTalentId());
            builder1.setLevel(bossTalent.getLevel());
            builder.addBossTalents(builder1.build());
        }
        return builder.build();
    }

    public static DBProtocolsForServer.MapInfoMapsDB genMapInfoMapsDBProto(GuildStageMgr guildStageMgr)
    {
        DBProtocolsForServer.MapInfoMapsDB.Builder builder = DBProtocolsForServer.MapInfoMapsDB.newBuilder();
        // Nesting is preserved: map, then its stages, then remaining boss HP per location id. Map
        // and stage keys are not written; mapNum and index come from the objects themselves.
        Collection<MapInfo> mapInfos = guildStageMgr.getMapInfoMaps().values();
        for (MapInfo mapInfo : mapInfos)
        {
            DBProtocolsForServer.MapInfoMapsDB.MapInfoDB.Builder builder1 = DBProtocolsForServer.MapInfoMapsDB.MapInfoDB.newBuilder();
            builder1.setMapNum(mapInfo.getMapNum());
            builder1.setKilledPassBossCount(mapInfo.getKilledPassBossCount());
            builder1.setKilledChallengeBossCount(mapInfo.getKilledChallengeBossCount());
            // All player ids are appended in one call, in the collection's iteration order.
            // Protobuf's addAll throws NullPointerException if the collection holds a null
            // element.
            builder1.addAllPlayerIds(mapInfo.getPlayerIds());
            Collection<Stage> stages2 = mapInfo.getStages().values();
            for (Stage stage2 : stages2)
            {
                DBProtocolsForServer.MapInfoMapsDB.StageDB.Builder builder2 = DBProtocolsForServer.MapInfoMapsDB.StageDB.newBuilder();
                builder2.setIndex(stage2.getIndex());
                builder2.setStatus(stage2.getStatus());
                builder2.setCompletePlayerId(stage2.getCompletePlayerId());
                builder2.setEventId(stage2.getEventId());
                builder2.setEventType(stage2.getEventType());
                // The stage's reward group is itself a message and is stored whole inside the
                // StageDB, so it must not be null.
                builder2.setRewardDBGroup(stage2.getRewardDBGroup());
                Set<Map.Entry<Integer, Double>> bossHPLefts = stage2.getBossHPLeft().entrySet();
                for (Map.Entry<Integer, Double> entry : bossHPLefts)
                {
                    DBProtocolsForServer.MapInfoMapsDB.BossHPLeftDB.Builder builder3 = DBProtocolsForServer.MapInfoMapsDB.BossHPLeftDB.newBuilder();
                    builder3.setLocationId(entry.getKey());
                    // Remaining HP is stored as a double per location. For example, location 2
                    // with 3500.0 left becomes BossHPLeftDB(2, 3500.0).
                    builder3.setHp(entry.getValue());
                    builder2.addBossHPLefts(builder3.build());
                }
                // The dead flag is set after the HP list. The order of setter calls does not
                // change the encoded message, so the flag and the list are independent of each
                // other.
                builder2.setIsBossDead(stage2.getIsBossDead());
                builder1.addStages(builder2.build());
            }
            builder.addMapInfos(builder1.build());
        }
        return builder.build();
    }

    public static DBProtocolsForServer.StageBoxInfoDB genStageBoxInfoDBProto(GuildStageMgr guildStageMgr)
    {
        DBProtocolsForServer.StageBoxInfoDB.Builder builder = DBProtocolsForServer.StageBoxInfoDB.newBuilder();
        // One StageBoxDB per player id, holding that player's reward group as is.
        Set<Map.Entry<Integer, DBProtocolsForServer.RewardDBGroup>> entrySet = guildStageMgr.getPlayer_Boxs().entrySet();
        for (Map.Entry<Integer, DBProtocolsForServer.RewardDBGroup> entry : entrySet)
        {
            DBProtocolsForServer.StageBoxInfoDB.StageBoxDB.Builder builder1 = DBProtocolsForServer.StageBoxInfoDB.StageBoxDB.newBuilder();
            builder1.setPlayerId(entry.getKey());
            // Protobuf setters throw NullPointerException on null, so every player in the box map
            // must have a non-null reward group.
            builder1.setRewardDBGroup(entry.getValue());
            builder.addStageBoxDBs(builder1.build());
        }
        return builder.build();
    }

    /**
     * Both overloads build the same message. This one keeps list order.
     */
    public static DBProtocolsForServer.StageMessageDB genStageMessageDBProto(List<String> messages)
    {
        DBProtocolsForServer.StageMessageDB.Builder builder = DBProtocolsForServer.StageMessageDB.newBuilder();
        for (String msg : messages)
        {
            builder.addMessges(msg);
        }
        return builder.build();
    }

    /**
     * The deque is read from head to tail.
     */
    public static DBProtocolsForServer.StageMessageDB genStageMessageDBProto(ConcurrentLinkedDeque<String> messages)
    {
        DBProtocolsForServer.StageMessageDB.Builder builder = DBProtocolsForServer.StageMessageDB.newBuilder();
        // The deque's iterator is weakly consistent, so messages added or polled during the copy
        // never cause an exception, but they may or may not appear in the result.
        for (String msg : messages)
        {
            builder.addMessges(msg);
        }
        return builder.build();
    }

    /**
     * One BossHurtRankDB is written per rank entry, carrying mapNum, index, eventId and
     * rankMinHurt. For example, a rank list [5,9] with hurt values {5→800.0, 9→200.0} gives
     * rankPlayerIds 5, 9 and bossHurtValues (5,800.0) and (9,200.0).
     */
    public static DBProtocolsForServer.BossHurtRankInfoDB genBossHurtRankInfoDBProto(GuildStageMgr guildStageMgr)
    {
        DBProtocolsForServer.BossHurtRankInfoDB.Builder builder = DBProtocolsForServer.BossHurtRankInfoDB.newBuilder();
        // The rank player ids keep the order of getRank(). The percent and value maps use the same
        // BossHurtDB shape but go into separate repeated fields.
        for (BossHurtRank bossHurtRank : guildStageMgr.getBossHurtRanks())
        {
            DBProtocolsForServer.BossHurtRankInfoDB.BossHurtRankDB.Builder builder1 = DBProtocolsForServer.BossHurtRankInfoDB.BossHurtRankDB.newBuilder();
            builder1.setMapNum(bossHurtRank.getMapNum());
            builder1.setIndex(bossHurtRank.getIndex());
            builder1.setEventId(bossHurtRank.getEventId());
            builder1.setRankMinHurt(bossHurtRank.getRankMinHurt());
            for (int player : bossHurtRank.getRank())
            {
                builder1.addRankPlayerIds(player);
            }
            Set<Map.Entry<Integer, Double>> entrySet = bossHurtRank.getPlayerHurtPercentMap().entrySet();
            for (Map.Entry<Integer, Double> entry : entrySet)
            {
                DBProtocolsForServer.BossHurtRankInfoDB.BossHurtDB.Builder builder2 = DBProtocolsForServer.BossHurtRankInfoDB.BossHurtDB.newBuilder();
                builder2.setPlayerId(entry.getKey());
                builder2.setValue(entry.getValue());
                builder1.addBossHurtPercents(builder2.build());
            }
            // The entrySet variable is reused for the second map. The percent loop has already
            // finished by this point, so nothing still reads the old set.
            entrySet = bossHurtRank.getPlayerHurtValueMap().entrySet();
            for (Map.Entry<Integer, Double> entry : entrySet)
            {
                DBProtocolsForServer.BossHurtRankInfoDB.BossHurtDB.Builder builder2 = DBProtocolsForServer.BossHurtRankInfoDB.BossHurtDB.newBuilder();
                builder2.setPlayerId(entry.getKey());
                builder2.setValue(entry.getValue());
                builder1.addBossHurtValues(builder2.build());
            }
            builder.addBossHurtRanks(builder1.build());
        }
        return builder.build();
    }
    
	/**
	 * Rank ids are written in ranking order. Points are written as id/value pairs in the map's
	 * iteration order.
	 */
	public static DBProtocolsForServer.StageRankDB genStageRankDBProto(StageRank stage)
	{
	    DBProtocolsForServer.StageRankDB.Builder builder = DBProtocolsForServer.StageRankDB.newBuilder();
	    // These three scalars are copied as they are, and StageRank's getters supply every value
	    // written.
	    builder.setWeek(stage.getWeek());
	    builder.setMinPoint(stage.getMinPoint());
	    builder.setLastRefreshTime(stage.getLastRefreshTime());
	
	    // Ranking order is kept by position. For example, ranks [12, 4, 30] give rankIds 12, 4,
	    // 30, so index 0 is the top player.
	    for (int playerId : stage.getRanks())
	    {
	        builder.addRankIds(playerId);
	    }
	
	    // The point map is not filtered against the rank list or minPoint, so ids whose points are
	    // below minPoint or that are missing from the ranks are still written.
	    Set<Map.Entry<Integer, Integer>> id_Points = stage.getId_Points().entrySet();
	    for (Map.Entry<Integer, Integer> map : id_Points)
	    {
	        DBProtocolsForServer.IdValueDB.Builder subBuilder = DBProtocolsForServer.IdValueDB.newBuilder();
	        subBuilder.setId(map.getKey());
	        subBuilder.setValue(map.getValue());
	        builder.addIdPoints(subBuilder.build());
	    }
	    return builder.build();
	}

}
