/*
 * Holds the state of one single gift counter: calls counted in the current round, the call number
 * drawn to trigger in it, and the number of finished rounds, plus conversion to and from its
 * database message. canGetSingleGift drives it by drawing a target, counting calls and resetting
 * at each round end.
 */
package com.jalrevex.corgi.server.gameserver.goods.data.counter;

import ClientServerCommon.AllPlayerGiftCounterConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.Random;

public class SinglePlayerGiftCounter
{
    // 计数器id
    private int counterId;
    
    // 操作计数
    private int operateCount;
    
    // 随机可激活的次数
    private int randomActiveNum;
    
    // 已经触发激活的次数
    private int alreadyActiveCount;
    
    public SinglePlayerGiftCounter(int counterId)
    {
        this.counterId = counterId;
        operateCount = 0;
        randomActiveNum = 0;
        alreadyActiveCount = 0;
    }
    
    /**
     * 在配置的[RangeMin, RangeMax]区间内随机可激活的次数
     * @param singleCounterCfg
     */
    public void genRandomActiveNum(AllPlayerGiftCounterConfig.SinglePlayerGiftCounter singleCounterCfg)
    {
        // Draws uniformly from RangeMin to RangeMax inclusive: with 3 and 5, nextInt(3) gives 0 to
        // 2, so the target is 3, 4 or 5. RangeMax must not be below RangeMin, since nextInt throws
        // IllegalArgumentException for a bound of zero or less.
        Random random = new Random();
        randomActiveNum =
            random.nextInt(singleCounterCfg.get_RangeMax() - singleCounterCfg.get_RangeMin() + 1)
            + singleCounterCfg.get_RangeMin();
    }
    
    /**
     * 计数自增并返回
     */
    public int addAndGetOperateCount()
    {
        return ++operateCount;
    }
    
    /**
     * 重新开始计数
     */
    public void resetSinglePlayerGiftCounter()
    {
        // A target of 0 means none is drawn, which canGetSingleGift uses to decide whether to draw
        // again.
        operateCount = 0;
        randomActiveNum = 0;
        // Counts every finished round, whether or not it triggered, and this is the value
        // ActiveCount limits.
        alreadyActiveCount++;
    }
    
    public int getCounterId()
    {
        return counterId;
    }
    
    public void setCounterId(int counterId)
    {
        this.counterId = counterId;
    }
    
    public int getOperateCount()
    {
        return operateCount;
    }
    
    public void setOperateCount(int operateCount)
    {
        this.operateCount = operateCount;
    }
    
    public int getRandomActiveNum()
    {
        return randomActiveNum;
    }
    
    public void setRandomActiveNum(int randomActiveNum)
    {
        this.randomActiveNum = randomActiveNum;
    }
    
    public int getAlreadyActiveCount()
    {
        return alreadyActiveCount;
    }
    
    public void setAlreadyActiveCount(int alreadyActiveCount)
    {
        this.alreadyActiveCount = alreadyActiveCount;
    }

    /**
     * Overwrites all four fields, including the id given to the constructor.
     */
    public void fromProtoBuf(DBProtocolsForServer.SinglePlayerGiftCounter singlePlayerGiftCounter)
    {
        this.counterId = singlePlayerGiftCounter.getCounterId();
        this.alreadyActiveCount = singlePlayerGiftCounter.getAlreadyActiveCount();
        this.operateCount = singlePlayerGiftCounter.getOperateCount();
        this.randomActiveNum = singlePlayerGiftCounter.getRandomActiveNum();
    }

    public DBProtocolsForServer.SinglePlayerGiftCounter toProtoBuff()
    {
        DBProtocolsForServer.SinglePlayerGiftCounter.Builder singleCounterBuilder = DBProtocolsForServer.SinglePlayerGiftCounter.newBuilder();
        singleCounterBuilder.setCounterId(this.getCounterId());
        singleCounterBuilder.setOperateCount(this.getOperateCount());
        singleCounterBuilder.setRandomActiveNum(this.getRandomActiveNum());
        singleCounterBuilder.setAlreadyActiveCount(this.getAlreadyActiveCount());
        return singleCounterBuilder.build();
    }
}
