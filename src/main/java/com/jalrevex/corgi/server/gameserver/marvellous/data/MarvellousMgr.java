/*
 * Keeps each player's marvellous-adventure state on its PlayerNode in step with the adventure
 * configuration. initMarvellous rolls a world from the player's VIP group and level set, honouring
 * per-world daily and total entry limits, then draws a weighted marvellous and resets scenario and
 * event progress. getMarvellousStatus later classifies that state and returns NEED_REFRESH when it
 * no longer matches the configuration or all scenarios are done. setFinishEvent clears the current
 * event and records a finished scenario, and processRewardTypeEvent grants an event's fixed,
 * random and delayed rewards. The delayed list is capped by popDelayReward and polled by
 * couldPickDelayReward, and replaceToDB persists the whole state through MarvellousDB.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MarvellousAdventureConfig;

import com.jalrevex.common.Guid;
import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.marvellous.db.MarvellousDB;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarvellousMgr
{
    private static Logger logger = LoggerFactory.getLogger(MarvellousMgr.class);

    // 存DB
    public static void replaceToDB(PlayerNode playerNode)
    {
        // Delegates the whole save to MarvellousDB; nothing in the in-memory state is changed
        // here.
        MarvellousDB.replaceToDB(playerNode);

    }

    // 得到Marvellous的状态
    public static MarvellousEnum getMarvellousStatus(PlayerNode playerNode, ConfigDatabase cd)
    {
        // All progress fields are read up front; a worldId or marvellousId of 0 means no adventure
        // is set up, which falls straight through to NEED_REFRESH.
        Marvellous marvellous = playerNode.getPlayerInfo().getMarvellous();
        int worldId = marvellous.getWorldId();
        int marvellousId = marvellous.getMarvellousId();
        Set<Integer> completedMarvellousScenario = marvellous.getCompletedMarvellousScenario();
        int currentmarvellousScenario = marvellous.getCurrentmarvellousScenario();

        int currentEventId = marvellous.getCurrentEventId();

        // 在Marvellous内
        if (0 != worldId && 0 != marvellousId)
        {
            // Ids that were valid when stored may since have been removed from the configuration,
            // so each non-zero id is looked up again here; the GetMarvellousById call just below
            // relies on this check having passed.
            MarvellousAdventureConfig marvellousAdventureCfg = cd.get_MarvellousAdventureConfig();

            // 配置中已找不到对应项，需要刷新
            if ((currentEventId != 0 && null == marvellousAdventureCfg.GetEventById(currentEventId))
                || (marvellousId != 0 && null == marvellousAdventureCfg.GetMarvellousById(marvellousId))
                || (worldId != 0 && null == marvellousAdventureCfg.GetMarvellousWorldById(worldId)))
            {
                return MarvellousEnum.NEED_REFRESH;
            }

            // 需要刷新Marvellous
            int size = marvellousAdventureCfg.GetMarvellousById(marvellousId).Get_MarvellousScenariosCount();
            // Refresh once every scenario is completed: with 3 scenarios configured, a completed
            // set {1,2,3} gives 3 >= 3 and refreshes, while an empty set never does, even when the
            // configured count is 0.
            if (completedMarvellousScenario.size() >= 1 && completedMarvellousScenario.size() >= size)
                return MarvellousEnum.NEED_REFRESH;

            // A scenario and an event both in progress means the step is still open; both zero, as
            // left by setFinishEvent or initMarvellous, means the step is done. A mixed state, one
            // zero and one not, falls through to NEED_REFRESH.
            if (0 != currentmarvellousScenario && 0 != currentEventId)
            {
                return MarvellousEnum.IN_MARVELLOUS_ONE_STEP_NOT_FINISH;
            }
            // 某个Marvellous中间节点完成点
            if (0 == currentmarvellousScenario && 0 == currentEventId)
            {
                return MarvellousEnum.IN_MARVELLOUS_ONE_STEP_FINISH;
            }
        }
        // 需要刷新Marvellous
        return MarvellousEnum.NEED_REFRESH;
    }

    /**
     * Picks a new world and marvellous and resets progress, overwriting whatever adventure was in
     * place; the current time is taken once and used for every timestamp written here.
     */
    public static void initMarvellous(PlayerNode playerNode, ConfigDatabase cd)
    {
        // 取等级和vip等级
        int vipLevel = playerNode.getGamePlayer().getVipLevel();
        int playerLevel = playerNode.getGamePlayer().getLevel();
        logger.warn("initMarvesllous playerId={}, vipLevel={}, playerLevel={}",
            playerNode.getPlayerId(),
            vipLevel,
            playerLevel);
        // 取出相应的marvellousAdventureGroup
        MarvellousAdventureConfig.MarvellousAdventureGroup marvellousAdventureGroup =
            cd.get_MarvellousAdventureConfig().GetMarvellousAdventureGroupByVip(vipLevel);
        logger.warn("marvellousAdventureGroup playerId={}, isnull={}",
            playerNode.getPlayerId(),
            null == marvellousAdventureGroup);
        // 取到相应的MarvellousAdventureSet
        MarvellousAdventureConfig.MarvellousWorldSelectSet marvellousAdventureSet =
            marvellousAdventureGroup.GetMarvellousSelectSetByPlayerLevel(playerLevel);
        logger.warn("marvellousAdventureSet playerId={}, isnull={}",
            playerNode.getPlayerId(),
            null == marvellousAdventureSet);
        Marvellous marvellous = playerNode.getPlayerInfo().getMarvellous();

        int worldId = 0;
        long nowTime = System.currentTimeMillis();
        MarvellousAdventureConfig.MarvellousWorldSelect marvellousWorldSelect = null;
        // Worlds are tried in configured order and the loop stops at the first that passes both
        // the limit check and its probability roll, so earlier entries get the first chance.
        for (int i = 0; i < marvellousAdventureSet.Get_MarvellousWorldSelectsCount(); i++)
        {
            marvellousWorldSelect = marvellousAdventureSet.Get_MarvellousWorldSelectsByIndex(i);
            // 获取这个key worldId对应的value
            if (marvellous.getMarvellousWorldIdMap().containsKey(marvellousWorldSelect.get_WorldId()))
            {
                // 判断是否到了下次刷新时间，同时进行dailyCount的刷新
                long lastFreshTime =
                    marvellous.getMarvellousWorldIdMap().get(marvellousWorldSelect.get_WorldId()).getLastFreshTime();
                // The daily counter is reset lazily, only when a world already in the map is
                // considered here; worlds not yet in the map skip both the reset and the limit
                // check.
                if (ServerUtil.isNeedRefresh(cd.get_MarvellousAdventureConfig().toResetTime(cd.get_MarvellousAdventureConfig()
                        .get_RestoreMarvellousTime()), lastFreshTime))
                {
                    // 已到刷新时间，所以重置dailyCount并更新lastFreshTime
                    marvellous.getMarvellousWorldIdMap().get(marvellousWorldSelect.get_WorldId()).setDailyCount(0);
                    marvellous.getMarvellousWorldIdMap().get(marvellousWorldSelect.get_WorldId())
                        .setLastFreshTime(nowTime);
                }

                // A limit of -1 means unlimited. With DailyMaxCount 2 and dailyCount 2 the world
                // is skipped for today; the total limit compares maxCount the same way, and
                // maxCount is never reset.
                if ((-1 != marvellousWorldSelect.get_DailyMaxCount()
                     && marvellous.getMarvellousWorldIdMap().get(marvellousWorldSelect.get_WorldId()).getDailyCount() >= marvellousWorldSelect.get_DailyMaxCount())
                    || (-1 != marvellousWorldSelect.get_AllMaxCount()
                        && marvellous.getMarvellousWorldIdMap().get(marvellousWorldSelect.get_WorldId()).getMaxCount() >= marvellousWorldSelect.get_AllMaxCount()))
                    continue;
            }
            // 根据几率得到当前的世界worldId
            if (marvellousWorldSelect.get_Possibility() >= new Random().nextDouble())
            {
                // get_Possibility is compared with a uniform draw in [0, 1): a possibility of 0.3
                // picks the world about 30% of the time, and 1 or more always picks it.
                worldId = marvellousWorldSelect.get_WorldId();
                break;
            }
        }
        // 根据几率和Max限制确定不了世界，那么使用该组的默认世界
        if (worldId == 0)
        {
            // Fallback when no world passed; the group's default world is used without checking
            // its entry limits.
            worldId = marvellousAdventureGroup.get_WorldId();
        }
        ValueRandomer random = new ValueRandomer();
        // 找到对应的marvellous
        MarvellousAdventureConfig.MarvellousWorld marvellousWorld = cd.get_MarvellousAdventureConfig().GetMarvellousWorldById(worldId);
        // Every marvellous of the chosen world is added with its configured weight, and the draw
        // is made only after all of them are added and the total is set.
        for (int i = 0; i < marvellousWorld.Get_MarvellousSelectsCount(); i++)
        {
            random.addValue(marvellousWorld.Get_MarvellousSelectsByIndex(i).get_Weight(),
                marvellousWorld.Get_MarvellousSelectsByIndex(i).get_MarvellousId());
        }
        random.SetTotalValue();
        int marvellousId = (Integer)random.RandomData();

        // 放到玩家的Marvellous
        if (!marvellous.getMarvellousWorldIdMap().containsKey(worldId))
        {
            // A first visit starts both counters at 1 to count this entry; a repeat visit
            // increments both and restamps the refresh time.
            MarvellousWorldStatus marvellousWorldStatus = new MarvellousWorldStatus(nowTime, 1, 1);
            marvellous.getMarvellousWorldIdMap().put(worldId, marvellousWorldStatus);
        }
        else
        {
            MarvellousWorldStatus marvellousWorldStatus = marvellous.getMarvellousWorldIdMap().get(worldId);
            marvellousWorldStatus.setDailyCount(marvellousWorldStatus.getDailyCount() + 1);
            marvellousWorldStatus.setMaxCount(marvellousWorldStatus.getMaxCount() + 1);
            marvellousWorldStatus.setLastFreshTime(nowTime);
        }

        // 初始化marvellous场景
        MarvellousAdventureConfig.Marvellous marvellousCfg =
            cd.get_MarvellousAdventureConfig().GetMarvellousById(marvellousId);
        // Visited-zone tracking is set up from the scene's zone count and the marvellous's
        // available zone count.
        int sceneAvailableZoneCount =
            cd.get_MarvellousAdventureConfig().GetSceneAvailableZoneCountById(marvellousCfg.get_SceneId());
        marvellous.initVisitZones(sceneAvailableZoneCount, marvellousCfg.get_AvailableZoneCount());
        // 最后放到玩家的Marvellous
        marvellous.setWorldId(worldId);
        marvellous.setMarvellousId(marvellousId);
        // A fresh completed set with zeroed scenario and event puts the player in the state
        // getMarvellousStatus reports as IN_MARVELLOUS_ONE_STEP_FINISH.
        marvellous.setCompletedMarvellousScenario(new HashSet<Integer>());
        marvellous.setCurrentEventId(0);
        marvellous.setCurrentmarvellousScenario(0);
    }

    /**
     * Returns the player to the between-steps state and records the scenario; the set ignores a
     * duplicate id, so a repeated scenario does not bring NEED_REFRESH any closer.
     */
    public static void setFinishEvent(PlayerNode playerNode, int completedMarvellousScenarioId)
    {
        Marvellous marvellous = playerNode.getPlayerInfo().getMarvellous();
        // 设置标志位
        marvellous.setCurrentEventId(0);
        marvellous.setCurrentmarvellousScenario(0);
        marvellous.getCompletedMarvellousScenario().add(completedMarvellousScenarioId);
    }

    public static void processRewardTypeEvent(CostAndRewardAndSync costAndRewardAndSync,
        CostAndRewardAndSync fixRewardPackage,
        CostAndRewardAndSync randRewardPackage,
        CostAndRewardAndSync normalTipsReward,
        PlayerNode playerNode,
        MarvellousAdventureConfig.RewardEvent rewardEvent,
        ConfigDatabase cd,
        List<CommonProtocols.DelayReward> delayRewardList,
        long nowTime)
    {
        // Fixed rewards are merged into one Reward, added to the running total and granted to the
        // player, then copied into the tips or package bucket for reward type 1 or 2; any other
        // type lands only in the total.
        if (rewardEvent.Get_FixedRewardsCount() >= 1)
        {
            Reward reward = new Reward();
            for (int i = 0; i < rewardEvent.Get_FixedRewardsCount(); i++)
            {
                ClientServerCommon.Reward rewardCfg = rewardEvent.Get_FixedRewardsByIndex(i);
                reward.megerReward(new Reward().fromClientServerCommon(rewardCfg));
            }
            costAndRewardAndSync.mergeReward(reward);
            CostAndRewardManager.addReward(playerNode, reward, cd, 14001);
            if (1 == rewardEvent.get_RewardType())
                normalTipsReward.mergeReward(reward);
            if (2 == rewardEvent.get_RewardType())
                fixRewardPackage.mergeReward(reward);
        }

        // Each random reward set is rolled once and the results merged; the combined result always
        // goes to the random package.
        if (rewardEvent.Get_RandRewardSetsCount() >= 1)
        {
            Reward reward = new Reward();
            for (int i = 0; i < rewardEvent.Get_RandRewardSetsCount(); i++)
            {
                reward.megerReward(RewardGen.getRewardFromRewardSetId(rewardEvent.Get_RandRewardSetsByIndex(i), cd));
            }
            costAndRewardAndSync.mergeReward(reward);
            CostAndRewardManager.addReward(playerNode, reward, cd, 14001);
            randRewardPackage.mergeReward(reward);
        }

        // A delayed reward grants nothing now; it records when it was earned and when it can be
        // picked, nowTime plus the configured delay, so 1000 + 60000 gives 61000. The entry goes
        // to the caller's list and, after popDelayReward makes room, to the player's stored list.
        if (rewardEvent.Get_DelayRewardsCount() >= 1)
        {
            CommonProtocols.DelayReward.Builder temp = CommonProtocols.DelayReward.newBuilder();
            temp.setEventId(rewardEvent.get_EventId());
            temp.setCouldPickTime(nowTime + rewardEvent.get_DelayTime());
            temp.setGainRewardTime(nowTime);
            delayRewardList.add(temp.build());

            logger.info("PlayerId = {}, rewardEventId = {}", playerNode.getPlayerId(), rewardEvent.get_EventId());
            popDelayReward(playerNode);
            playerNode.getPlayerInfo().getMarvellous().getDelayRewards().add(temp.build());
        }
    }

    // 延迟奖励已满时移除获得时间最早的一个
    private static CommonProtocols.DelayReward popDelayReward(PlayerNode playerNode)
    {
        // When the stored list has reached the configured maximum, exactly one entry is removed
        // before the caller appends, so the stored count does not grow past that size.
        int maxDelayRewardCount =
            CfgDB.getDefautConfig().get_MarvellousAdventureConfig().get_MaxDelayRewardCount();
        List<CommonProtocols.DelayReward> delayRewards = playerNode.getPlayerInfo().getMarvellous().getDelayRewards();
        int size = delayRewards.size();
        CommonProtocols.DelayReward delayRewardMin = null;
        if (size >= maxDelayRewardCount)
        {
            int temp = 0;
            for (int i = 0; i < size; i++)
            {
                CommonProtocols.DelayReward delayRewardTemp = delayRewards.get(i);
                if (delayRewardMin == null)
                    delayRewardMin = delayRewardTemp;
                else if (delayRewardMin.getGainRewardTime() > delayRewardTemp.getGainRewardTime())
                {
                    // The strict comparison keeps the earliest index on ties, and temp starts at 0
                    // because the first entry is the initial minimum.
                    temp = i;
                    delayRewardMin = delayRewardTemp;
                }
            }
            delayRewards.remove(temp);
        }
        // The removed entry is returned only if it was already pickable; otherwise the result is
        // null, as it also is when nothing was removed.
        if (null != delayRewardMin && delayRewardMin.getCouldPickTime() > System.currentTimeMillis())
            delayRewardMin = null;
        return delayRewardMin;
    }

    public static boolean checkPosition(CommonProtocols.Position position, PlayerNode playerNode)
    {
        // True as soon as any avatar guid in the position belongs to the player; an empty location
        // list gives false.
        boolean isExist = false;
        for (CommonProtocols.Location avatarLocation : position.getAvatarLocationsList())
        {
            Guid guid = Guid.genNewGuid(avatarLocation.getGuid());
            if (playerNode.getPlayerInfo().getAvatarData().getAvatar(guid) != null)
            {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public static boolean couldPickDelayReward(PlayerNode playerNode)
    {
        // True if at least one stored delayed reward has reached its pick time; an empty list
        // gives false.
        List<CommonProtocols.DelayReward> delayRewards = playerNode.getPlayerInfo().getMarvellous().getDelayRewards();
        int size = delayRewards.size();
        long nowTime = System.currentTimeMillis();
        for (int i = 0; i < size; i++)
        {
            CommonProtocols.DelayReward delayRewardTemp = delayRewards.get(i);
            if (nowTime >= delayRewardTemp.getCouldPickTime())
                return true;
        }
        return false;
    }

}
