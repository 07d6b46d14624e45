/*
 * Holds one server-wide gift counter: the money spent toward opening it, the operations counted
 * since it opened, and a drawn slot number where 0 means not yet drawn. Money and operation count
 * sit in AtomicInteger objects that callers change in place through the getters, while the setters
 * swap in new objects. The counter is active once its money reaches the config's OpenPurchaseRMB,
 * and a reset zeroes all three values, so a new cycle starts from zero money.
 */
package com.jalrevex.corgi.server.gameserver.goods.data.counter;

import ClientServerCommon.AllPlayerGiftCounterConfig;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全服礼包计数器
 */
public class AllPlayerGiftCounter
{
    private int		    counterId;			// 计数器ID
    private AtomicInteger	totalPurchaseMoney;	// 总共购买的RMB；每次购买都需要加上所花费的RMB，如果大于等于OpenPurchaseRMB就激活计数器
    private AtomicInteger	totalOperateCount;	// 总操作的次数
    private int		    randomActivateNum;	// 在RangeMin到RangeMax范围内随机的一个整数

    public AllPlayerGiftCounter(int counterId)
    {
	this.counterId = counterId;
	this.totalPurchaseMoney = new AtomicInteger(0);
	this.totalOperateCount = new AtomicInteger(0);
	this.randomActivateNum = 0;
    }

    public AllPlayerGiftCounter(int counterId, int totalPurchaseMoney, int totalOperateCount, int randomActivateNum)
    {
	this.counterId = counterId;
	this.totalPurchaseMoney = new AtomicInteger(totalPurchaseMoney);
	this.totalOperateCount = new AtomicInteger(totalOperateCount);
	this.randomActivateNum = randomActivateNum;
    }

    /**
     * The copy gets its own AtomicInteger objects through the setters, so later increments on
     * either counter do not show up in the other.
     */
    public AllPlayerGiftCounter copy()
    {
	AllPlayerGiftCounter temp = new AllPlayerGiftCounter(counterId);
	temp.setTotalOperateCount(totalOperateCount.get());
	temp.setRandomActivateNum(randomActivateNum);
	temp.setTotalPurchaseMoney(totalPurchaseMoney.get());
	return temp;
    }

    public void resetAllPlayerGiftCounter()
    {
	totalPurchaseMoney.set(0);
	totalOperateCount.set(0);
	randomActivateNum = 0;
    }

    /**
     * Draws uniformly from RangeMin to RangeMax inclusive, e.g. min 3 and max 7 give nextInt(5) in
     * 0..4 plus 3, so 3..7; Random.nextInt throws IllegalArgumentException when RangeMax is below
     * RangeMin.
     */
    public void genRandomActivateNum(AllPlayerGiftCounterConfig.AllPlayerGiftCounter allCounterCfg)
    {
	Random random = new Random();
	randomActivateNum = random.nextInt(allCounterCfg.get_RangeMax() - allCounterCfg.get_RangeMin() + 1)
		+ allCounterCfg.get_RangeMin();
    }

    /**
     * Uses greater-or-equal, so with OpenPurchaseRMB 1000 a total of exactly 1000 already counts
     * as active.
     */
    public boolean isCounterActived(AllPlayerGiftCounterConfig.AllPlayerGiftCounter allPlayerCounterCfg)
    {
	return totalPurchaseMoney.get() >= allPlayerCounterCfg.get_OpenPurchaseRMB();
    }

    public int getCounterId()
    {
	return counterId;
    }

    public void setCounterId(int counterId)
    {
	this.counterId = counterId;
    }

    public AtomicInteger getTotalPurchaseMoney()
    {
	return totalPurchaseMoney;
    }

    /**
     * Replaces the AtomicInteger instead of setting it, so a reference taken earlier from the
     * getter keeps the old value.
     */
    public void setTotalPurchaseMoney(int totalPurchaseMoney)
    {
	this.totalPurchaseMoney = new AtomicInteger(totalPurchaseMoney);
    }

    public AtomicInteger getTotalOperateCount()
    {
	return totalOperateCount;
    }

    public void setTotalOperateCount(int totalOperateCount)
    {
	this.totalOperateCount = new AtomicInteger(totalOperateCount);
    }

    public int getRandomActivateNum()
    {
	return randomActivateNum;
    }

    public void setRandomActivateNum(int randomActivateNum)
    {
	this.randomActivateNum = randomActivateNum;
    }
}
