/*
 * Provides date-cycle checks and score bookkeeping for the friend campaign rank. Two helpers test
 * whether a timestamp falls in the current or the previous 24-hour window ending at the next
 * refresh time. Three actions update a player's FCScoreData, push the resulting score info into
 * the FCRankMgr singleton and persist the data through ContributeFCScoreInofsDB. Each action
 * follows the same order: change or refresh the score data, read back the current info, rank it,
 * then save it.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaignrank.util;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCRankMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCScoreData;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.SimpleFCScoreInfo;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.db.ContributeFCScoreInofsDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import system.DateTime;

public class FCRankTimeUtil
{
    /**
     * 是否处于当前周期中(例如现在是今天8:00, 检查某时刻是否处于昨天8:00-今天8:00中)
     */
    public static boolean inCurrentCycle(long time, long nowTime, DateTime refreshTime)
    {

        // Both bounds come from whatever ServerUtil.nextRefreshTime returns for nowTime, and
        // 86400000 ms is one day. The window is open at the start and closed at the end. With the
        // next refresh at T, a time equal to T-24h is outside the current cycle and inside the
        // last one.
        long nextRefreshTime = ServerUtil.nextRefreshTime(nowTime, refreshTime);
        long lastRefreshTime = nextRefreshTime - 86400000L;
        if(lastRefreshTime < time && time <= nextRefreshTime)
            return true;
        return false;
    }

    /**
     * 是否处于前一周期中
     */
    public static boolean inLastCycle(long time, long nowTime, DateTime refreshTime)
    {

        long nextRefreshTime = ServerUtil.nextRefreshTime(nowTime, refreshTime);
        long lastRefreshTime = nextRefreshTime - 86400000L;
        // 172800000 ms is two days, so the previous cycle is (T-48h, T-24h]. The windows of the
        // two methods meet without overlapping.
        long daybeforeRefreshTime = nextRefreshTime - 172800000L;
        if(daybeforeRefreshTime < time && time <= lastRefreshTime)
            return true;
        return false;
    }

    public static void pickReward(PlayerNode playerNode)
    {
        FCScoreData fcScoreData = playerNode.getGamePlayer().getFcScoreData();
        // The data is saved after pickReward so that the stored rank data reflects the change just
        // made in memory.
        fcScoreData.pickReward();
        ContributeFCScoreInofsDB.replaceCurrentFCRankData(playerNode.getPlayerId(), fcScoreData);
    }

    public static void insertToRankList(PlayerNode playerNode, int point, List<Integer> friends)
    {
        long now = System.currentTimeMillis();
        //更新自己的数据
        playerNode.getGamePlayer().getFcScoreData().refreshContributeFCScoreInfos(now, playerNode.getGamePlayer().getVipLevel());
        // The refresh runs before the score is added, with the same timestamp and VIP level, so
        // the addition lands on refreshed data.
        playerNode.getGamePlayer().getFcScoreData().addPlayerScore(playerNode.getGamePlayer().getVipLevel(), point, now);
        SimpleFCScoreInfo simpleFCScoreInfo = playerNode.getGamePlayer().getFcScoreData().getCurrentSimpleFCScoreInfo(playerNode.getPlayerId());
        FCRankMgr.getInstance().addRank(simpleFCScoreInfo, 1);
        ContributeFCScoreInofsDB.replaceCurrentFCRankData(playerNode.getPlayerId(), playerNode.getGamePlayer().getFcScoreData());

        // Each friend's update is stamped one millisecond after the player's own, and all friends
        // share that one timestamp.
        long friendTime = now + 1;
        //给好友增加积分
        for (Integer friendId : friends)
        {
            PlayerNode friendPlayerNode = ServerDataGS.playerManager.getMemoryPlayerNode(friendId);

            // A friend not found in memory, or one without a game player, is skipped and gets no
            // score from this call.
            if (friendPlayerNode == null || friendPlayerNode.getGamePlayer() == null)
            {
                continue;
            }

            FCScoreData fcScoreData = friendPlayerNode.getGamePlayer().getFcScoreData();

            fcScoreData.refreshContributeFCScoreInfos(friendTime, friendPlayerNode.getGamePlayer().getVipLevel());

            fcScoreData.addFriendScore(playerNode.getPlayerId(), friendPlayerNode.getGamePlayer().getVipLevel(), point, friendTime);

            SimpleFCScoreInfo temp = fcScoreData.getCurrentSimpleFCScoreInfo(friendId);
            FCRankMgr.getInstance().addRank(temp, 1);
            ContributeFCScoreInofsDB.replaceCurrentFCRankData(friendId, fcScoreData);
        }

    }

    /**
     * Re-runs the refresh with the player's current VIP level and re-ranks the result without
     * adding any points.
     */
    public static void vipChangeForBetterScore(PlayerNode playerNode)
    {
        //更新自己的数据
        playerNode.getGamePlayer().getFcScoreData().refreshContributeFCScoreInfos(System.currentTimeMillis(), playerNode.getGamePlayer().getVipLevel());
        SimpleFCScoreInfo simpleFCScoreInfo = playerNode.getGamePlayer().getFcScoreData().getCurrentSimpleFCScoreInfo(playerNode.getPlayerId());
        FCRankMgr.getInstance().addRank(simpleFCScoreInfo, 1);
        ContributeFCScoreInofsDB.replaceCurrentFCRankData(playerNode.getPlayerId(), playerNode.getGamePlayer().getFcScoreData());
    }

}
