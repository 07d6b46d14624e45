/*
 * Holds each player's CumulativeData in memory, records recharge and consume amounts, and hands
 * out activity rewards. init replaces the map with one that DoTransact_LoadCumulative builds from
 * the game database. addPurchase and addCost append a timestamped entry, creating the record on a
 * player's first entry, and save it through CumulativeDB.updateCumulativeData. sendReward walks
 * the purchase and cost activities from CumulativeConfigMgr. For each activity open in this area,
 * it sends the reward through EmailCumulativeUtil to every player whose total in the activity
 * window reaches the threshold, then records the activity id and saves the record so that player
 * is skipped next time.
 */
package com.jalrevex.corgi.server.gameserver.cumulative.data;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.cumulative.db.CumulativeDB;
import com.jalrevex.corgi.server.gameserver.cumulative.db.DoTransact_LoadCumulative;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailCumulativeUtil;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulativeMgr
{
    private static final Logger logger = LoggerFactory.getLogger(CumulativeMgr.class);

    /**
     * Replaced as a whole only when a database load reports result 1; addPurchase and addCost add
     * entries to it.
     */
    private ConcurrentHashMap<Integer, CumulativeData> playerId_cumulatives = new ConcurrentHashMap<>();

    private static CumulativeMgr instatce = new CumulativeMgr();
    
    /**
     * 2*24*60*60*1000 = 172800000 ms, which is two days and fits in an int. It is added to an
     * activity's close time so rewards keep being sent after the counting window ends.
     */
    private static final int DAY_MS = 2 * 24 * 60 * 60 * 1000;

    private CumulativeMgr()
    {

    }

    public static CumulativeMgr getInstance()
    {
        return instatce;
    }

    public boolean init()
    {
        // Returns false only when no database connection could be obtained.
        if (false == loadAllCumulativeFromDB())
            return false;

        return true;
    }
    
    /**
     * Synchronized on the singleton, so the check-then-put below cannot race with addCost or with
     * another addPurchase for the same player. The amount is stored as given, with no check on its
     * sign, and the record is saved after every call.
     */
    public synchronized void addPurchase(int playerId, int num)
    {
        logger.info("add Purchase playerId = {}, num = {}", playerId, num);
        long now = System.currentTimeMillis();
        if (playerId_cumulatives.containsKey(playerId))
        {
            DBProtocolsForServer.PairDB.Builder builder  = DBProtocolsForServer.PairDB.newBuilder();
            builder.setNum(num);
            builder.setTime(now);
            CumulativeData cumulativeData = playerId_cumulatives.get(playerId);
            cumulativeData.getPurchase().add(builder.build());
            CumulativeDB.updateCumulativeData(playerId, cumulativeData);
        }
        else
        {
            CumulativeData temp = new CumulativeData();
            DBProtocolsForServer.PairDB.Builder builder  = DBProtocolsForServer.PairDB.newBuilder();
            builder.setNum(num);
            builder.setTime(now);
            temp.getPurchase().add(builder.build());
            playerId_cumulatives.put(playerId ,temp);
            CumulativeDB.updateCumulativeData(playerId, temp);
        }
    }
    
    /**
     * Same steps as addPurchase, writing to the cost history instead.
     */
    public synchronized void addCost(int playerId, int num)
    {
        logger.info("add Cost playerId = {}, num = {}", playerId, num);
        long now = System.currentTimeMillis();
        if (playerId_cumulatives.containsKey(playerId))
        {
            DBProtocolsForServer.PairDB.Builder builder  = DBProtocolsForServer.PairDB.newBuilder();
            builder.setNum(num);
            builder.setTime(now);
            CumulativeData cumulativeData = playerId_cumulatives.get(playerId);
            cumulativeData.getCost().add(builder.build());
            CumulativeDB.updateCumulativeData(playerId, cumulativeData);
        }
        else
        {
            CumulativeData temp = new CumulativeData();
            DBProtocolsForServer.PairDB.Builder builder  = DBProtocolsForServer.PairDB.newBuilder();
            builder.setNum(num);
            builder.setTime(now);
            temp.getCost().add(builder.build());
            playerId_cumulatives.put(playerId ,temp);
            CumulativeDB.updateCumulativeData(playerId, temp);
        }
    }
    
    public void sendReward()
    {
        long timeNow = System.currentTimeMillis();
        // Both lists are judged against the same timeNow, and purchase activities are processed
        // first.
        sendReward( CumulativeConfigMgr.getInstance().getPurchaseActivities(), timeNow, CumulativeConfigMgr.RECHARGE_TYPE);
        sendReward( CumulativeConfigMgr.getInstance().getCostActivities(), timeNow,CumulativeConfigMgr.CONSUME_TYPE);
    }

    private void sendReward(List<CumulativeConfigMgr.Activity> activities, long timeNow, int type)
    {
        for (CumulativeConfigMgr.Activity activityConfig : activities)
        {
            // An activity applies when its area set holds this server's area id or -1.
            int areaId = AreaData.getAreaId();
            // Example: with OpenTime 1000 and CloseTime 5000, rewards are sent for any timeNow
            // from 1000 to 172805000 inclusive, while getTotalMonty still counts only entries
            // strictly between 1000 and 5000.
            if ((activityConfig.getAreaLimit().contains(areaId) || activityConfig.getAreaLimit().contains(-1) )
                    && timeNow >= activityConfig.getOpenTime()
                    && timeNow <= (activityConfig.getCloseTime() + DAY_MS))//发放时间2天
            {
                for (Map.Entry<Integer, CumulativeData> entry : playerId_cumulatives.entrySet())
                {
                    int playerId = entry.getKey();
                    CumulativeData cumulativeData = entry.getValue();
                    // The rewarded-id set limits each player to one payout per activity across
                    // repeated sendReward calls.
                    if (cumulativeData.getGetRewardIds().contains(activityConfig.getActivityId()))//是否发放过
                    {
                        continue;
                    }
                    // A player with a record but no entries in the window totals 0, so that player
                    // qualifies whenever ActiveMoney is 0 or less.
                    if (cumulativeData.getTotalMonty(activityConfig.getOpenTime(), activityConfig.getCloseTime(),type) >= activityConfig.getActiveMoney())
                    {
                        EmailCumulativeUtil.sendPlayerEmailsByRewardSetId(playerId, 0, 1, activityConfig.getReward()
                                , activityConfig.getMailBody(), timeNow);
                        // The id is added and saved only after the send call returns.
                        cumulativeData.getGetRewardIds().add(activityConfig.getActivityId());
                        CumulativeDB.updateCumulativeData(playerId, cumulativeData);
                        if (activityConfig.isLog())
                        {
                            logger.warn("cumulative rewards[purchase/consume] send to player[{}], activityId [{}]", playerId,
                                    activityConfig.getActivityId());
                        }
                    }
                }
            }
        }
    }

    /**
     * A failed connection is logged and reported as false. A transaction whose result is not 1
     * keeps the current map but still returns true.
     */
    public boolean loadAllCumulativeFromDB()
    {
        DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();

        Connection con = null;

        try
        {
            con = dbClient.getConnection();
        }
        catch (SQLException e)
        {
            logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
        }

        try
        {
            if (con == null)
                return false;
            
            // The load fills a fresh map, so the live one is untouched unless the transaction
            // result is 1.
            ConcurrentHashMap<Integer, CumulativeData> playerId_cumulatives = new ConcurrentHashMap<>();
            DoTransact_LoadCumulative tt = new DoTransact_LoadCumulative(playerId_cumulatives);

            DBEasy.doTransact(con, tt);

            if (tt.getResult() == 1)
            {
                this.playerId_cumulatives = playerId_cumulatives;
            }

            return true;
        }
        finally
        {
            // The connection is handed back on every path where one was obtained, including when
            // doTransact throws.
            if (con != null)
            {
                try
                {
                    dbClient.returnConnection(con);
                }
                catch (SQLException e)
                {
                    logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
                }
            }
        }
    }

}
