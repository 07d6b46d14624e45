/*
 * Holds one player's timestamped recharge (purchase) and consume (cost) amounts, plus the ids of
 * activities already rewarded, and converts them to and from the CumulativeDB protobuf.
 * CumulativeMgr appends entries through the list getters and sums them over an activity's window
 * with getTotalMonty. Loading filters as it goes, dropping entries older than STORE_TIME and ids
 * that CumulativeConfigMgr does not currently hold. For that reason the activity config must be
 * loaded before any record is read.
 */
package com.jalrevex.corgi.server.gameserver.cumulative.data;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.CumulativeDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer.PairDB;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CumulativeData
{
    // 购买记录(数量, 时间)
    private List<PairDB> purchase = new ArrayList<PairDB>();

    // 消耗记录(数量, 时间)
    private List<PairDB> cost = new ArrayList<PairDB>();

    // 活动发放记录
    private Set<Integer> getRewardIds = new HashSet<Integer>();
    
    // 存储时间(毫秒)
    private static final long STORE_TIME = 889032704L;
    
    private static Logger logger = LoggerFactory.getLogger(CumulativeData.class);

    public int getTotalPurchaseMoney(long startTime, long endTime)
    {
        return getTotalMoney(startTime, endTime, purchase);
    }

    public int getTotalCostMoney(long startTime, long endTime)
    {
        return getTotalMoney(startTime, endTime, cost);
    }

    /**
     * Selects the history by the CumulativeConfigMgr type constants; any other type sums to 0.
     */
    public int getTotalMonty(long startTime, long endTime, int type)
    {
        if (type == CumulativeConfigMgr.RECHARGE_TYPE)
        {
            return getTotalPurchaseMoney(startTime, endTime);
        }
        else if (type == CumulativeConfigMgr.CONSUME_TYPE)
        {
            return getTotalCostMoney(startTime, endTime);
        }
        return 0;
    }
    
    /**
     * Both bounds are exclusive: for a window of 1000 to 2000 with entries at 1000 (5), 1500 (3)
     * and 2000 (7), the total is 3. The int total wraps if the amounts add up past
     * Integer.MAX_VALUE.
     */
    private int getTotalMoney(long startTime, long endTime, List<PairDB> pairDBs)
    {
        int total = 0;
        for (PairDB pairDB : pairDBs)
        {
            long purchaseTime = pairDB.getTime();
            if (purchaseTime > startTime && purchaseTime < endTime)
            {
                total += pairDB.getNum();
            }
        }
        return total;
    }

    /**
     * Returns the live list, and CumulativeMgr adds entries to it directly.
     */
    public List<PairDB> getPurchase()
    {
        return purchase;
    }

    public void setPurchase(List<PairDB> purchase)
    {
        this.purchase = purchase;
    }

    public List<PairDB> getCost()
    {
        return cost;
    }

    public void setCost(List<PairDB> cost)
    {
        this.cost = cost;
    }

    /**
     * Live set that CumulativeMgr adds rewarded ids to; a repeated id is absorbed by the set.
     */
    public Set<Integer> getGetRewardIds()
    {
        return getRewardIds;
    }

    public void setGetRewardIds(Set<Integer> getRewardIds)
    {
        this.getRewardIds = getRewardIds;
    }

    public byte [] toBytes()
    {
        return toProtoBuf().toByteArray();
    }
    
    /**
     * Entries are written in list order, while reward ids follow HashSet iteration order, which is
     * unspecified.
     */
    public CumulativeDB toProtoBuf()
    {
        CumulativeDB.Builder builder = CumulativeDB.newBuilder();
        for (PairDB pairDB : purchase)
        {
            PairDB.Builder temp = PairDB.newBuilder();
            temp.setNum(pairDB.getNum());
            temp.setTime(pairDB.getTime());
            builder.addPurchaseDBs(pairDB);
        }

        for (PairDB pairDB : cost)
        {
            PairDB.Builder temp = PairDB.newBuilder();
            temp.setNum(pairDB.getNum());
            temp.setTime(pairDB.getTime());
            builder.addCostDBs(temp);
        }
        
        for (int activityId : getRewardIds)
        {
            builder.addIds(activityId);
        }
        return builder.build();
    }
    
    public void fromBytes(byte [] bin)
    {
        CumulativeDB protoDb = null;
        // Null, empty or unparsable bytes all reach fromProtoBuf as null, which leaves this object
        // unchanged; a parse error is only logged.
        if (bin != null && bin.length > 0)
        {
            try
            {
                protoDb = CumulativeDB.parseFrom(bin);
            }
            catch (InvalidProtocolBufferException e)
            {
                logger.error("{}", ExceptionUtils.getStackTrace(e));
            }
        }
        fromProtoBuf(protoDb);
    }
    
    /**
     * Appends to the current collections rather than replacing them, so loading twice into one
     * object duplicates entries.
     */
    public void fromProtoBuf(CumulativeDB cumulativeDB)
    {
        // One timestamp is taken for the whole load, so every entry is judged against the same
        // moment.
        long timeNow = System.currentTimeMillis();
        
        if (cumulativeDB != null)
        {
            for (int i = 0; i < cumulativeDB.getPurchaseDBsCount(); i++)
            {
                PairDB pairDB = cumulativeDB.getPurchaseDBs(i);
                if (testTimeValid(pairDB, timeNow))
                {
                    purchase.add(pairDB);
                }
                
            }

            for (int i = 0; i < cumulativeDB.getCostDBsCount(); i++)
            {
                PairDB pairDB = cumulativeDB.getCostDBs(i);
                if (testTimeValid(pairDB, timeNow))
                {
                    cost.add(pairDB);
                }
            }
            
            for (int i = 0; i < cumulativeDB.getIdsCount(); i++)
            {
                int activityId = cumulativeDB.getIds(i);
                // Ids absent from the currently loaded config are dropped, so none survive if no
                // config has been loaded yet.
                if (CumulativeConfigMgr.getInstance().isContainActivity(activityId))
                {
                    getRewardIds.add(activityId);
                }
            }
        }
    }

    /**
     * Keeps an entry whose age is at most STORE_TIME: an age of exactly STORE_TIME is kept, and a
     * timestamp later than now, with a negative age, is always kept.
     */
    private boolean testTimeValid(PairDB pairDB, long timeNow)
    {
        if (timeNow - pairDB.getTime() > STORE_TIME ) return false;
        return true;
    }

}
