/*
 * Keeps the one in-memory table of server-wide gift counters keyed by counter id, filled from the
 * database by init and changed along two paths. Top-ups go through updateAllPlayerGiftCounters,
 * which adds money to each open counter until it activates and then draws its slot. Purchases go
 * through canGetSpecialGift, which counts one operation per purchase on an active counter and
 * reports whether that purchase hits the drawn slot. Every method that touches the map is
 * synchronized on the instance, and readers get copies rather than the live counters.
 */
package com.jalrevex.corgi.server.gameserver.goods.data.counter;

import ClientServerCommon.AllPlayerGiftCounterConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ItemConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.goods.db.counterDB.AllPlayerGiftCounterDB;

import java.util.HashMap;

/**
 * 全服礼包计数器管理
 */
public class AllPlayerGiftCounterMgr
{
    private static AllPlayerGiftCounterMgr	    allPlayerGiftCounterMgr	= new AllPlayerGiftCounterMgr();
    private HashMap<Integer, AllPlayerGiftCounter>  allPlayerGiftCounters;

    private AllPlayerGiftCounterMgr()
    {
	allPlayerGiftCounters = new HashMap<Integer, AllPlayerGiftCounter>();
    }

    public static AllPlayerGiftCounterMgr getInstance()
    {
	return allPlayerGiftCounterMgr;
    }

    public synchronized boolean init()
    {
	AllPlayerGiftCounterDB.loadAllPlayerGiftCounterDB(allPlayerGiftCounters);
	return true;
    }

    /**
     * 充值rmb时更新每一个所关联计数器
     */
    public synchronized void updateAllPlayerGiftCounters(int rmb)
    {
	AllPlayerGiftCounterConfig allPlayerGiftCounterConfig = CfgDB.getDefautConfig()
		.get_AllPlayerGiftCounterConfig();
	for (int i = 0; i < allPlayerGiftCounterConfig.Get_AllPlayerGiftCountersCount(); i++)
	{
	    AllPlayerGiftCounterConfig.AllPlayerGiftCounter allCounterCfg = allPlayerGiftCounterConfig
		    .Get_AllPlayerGiftCountersByIndex(i);
	    if (!allCounterCfg.get_IsOpen())
	    {
		continue;
	    }

	    AllPlayerGiftCounter allPlayerCounter = allPlayerGiftCounters.get(allCounterCfg.get_CounterId());
	    if (allPlayerCounter == null)
	    {
		allPlayerCounter = new AllPlayerGiftCounter(allCounterCfg.get_CounterId());
		allPlayerGiftCounters.put(allPlayerCounter.getCounterId(), allPlayerCounter);
	    }

	    // 全服计数器已经激活
	    if (allPlayerCounter.isCounterActived(allCounterCfg))
	    {
		// An active counter with no drawn slot gets one here; neither this case nor an active
		// counter that already has a slot is saved, and in both the top-up no longer adds to its
		// money.
		if (allPlayerCounter.getRandomActivateNum() == 0)
		{
		    allPlayerCounter.genRandomActivateNum(allCounterCfg);
		    continue;
		}
	    }
	    else
	    {
		// Money grows only before activation; with OpenPurchaseRMB 1000, 900 stored and a top-up
		// of 200, the total becomes 1100, the slot is drawn and the counter is saved in the same
		// call.
		if (allPlayerCounter.getTotalPurchaseMoney().addAndGet(rmb) >= allCounterCfg.get_OpenPurchaseRMB()
			&& allPlayerCounter.getRandomActivateNum() == 0)
		{
		    allPlayerCounter.genRandomActivateNum(allCounterCfg);
		}

		AllPlayerGiftCounterDB.updateAllPlayerGiftCounter(allPlayerCounter);
	    }
	}

    }

    /**
     * 是否可以获取跟玩家购买的item相对应的special gift
     */
    public synchronized boolean canGetSpecialGift(int itemId, int vipLevel)
    {
	ConfigDatabase cd = CfgDB.getDefautConfig();
	if (cd.get_ItemConfig().GetItemById(itemId) == null)
	{
	    return false;
	}

	int counterId = cd.get_ItemConfig().GetItemById(itemId).get_allPlayerGiftCounterId();
	AllPlayerGiftCounterConfig.AllPlayerGiftCounter allPlayerCounterCfg = cd.get_AllPlayerGiftCounterConfig()
		.GetAllPlayerGiftCounterById(counterId);
	AllPlayerGiftCounter allPlayerCounter = allPlayerGiftCounters.get(counterId);

	if (allPlayerCounterCfg != null && allPlayerCounter != null)
	{
	    if (allPlayerCounterCfg.get_IsOpen() && allPlayerCounter.isCounterActived(allPlayerCounterCfg))
	    {
		// Operations run in cycles of RangeMax purchases, and this branch is the last position of
		// a cycle, e.g. RangeMax 5 and count 4.
		if (allPlayerCounter.getTotalOperateCount().get() >= allPlayerCounterCfg.get_RangeMax() - 1)
		{
		    boolean flag = false;
		    // A drawn slot equal to RangeMax has not been hit yet, so a buyer in the VIP range
		    // gets it now; any other buyer gets false with nothing reset, which keeps the slot
		    // open for the next purchase.
		    if (allPlayerCounter.getTotalOperateCount().get() < allPlayerCounter.getRandomActivateNum())
		    {
			if (vipLevel >= allPlayerCounterCfg.get_VipLevelMin()
				&& vipLevel <= allPlayerCounterCfg.get_VipLevelMax())
			{
			    flag = true;
			}
			else
			{
			    return false;
			}
		    }

		    // The reset also clears money and slot, so the counter needs new top-ups before it can
		    // activate again.
		    allPlayerCounter.resetAllPlayerGiftCounter();
		    return flag;
		}
		else if (allPlayerCounter.getTotalOperateCount().get() == allPlayerCounter
			.getRandomActivateNum() - 1)
		{
		    // Reached when the count is one below the drawn slot, e.g. slot 3 and count 2, so this
		    // purchase lands on it; only a buyer in the VIP range gets the gift and moves the
		    // count on, and anyone else leaves the count unchanged.
		    if (vipLevel >= allPlayerCounterCfg.get_VipLevelMin()
			    && vipLevel <= allPlayerCounterCfg.get_VipLevelMax())
		    {
			if (allPlayerCounter.getTotalOperateCount().incrementAndGet() >= allPlayerCounterCfg
				.get_RangeMax())
			{
			    allPlayerCounter.resetAllPlayerGiftCounter();
			}
			return true;
		    }
		    else
		    {
			return false;
		    }
		}
		else
		{
		    // Any other purchase just advances the count and closes the cycle with a reset on
		    // reaching RangeMax.
		    if (allPlayerCounter.getTotalOperateCount().incrementAndGet() >= allPlayerCounterCfg
			    .get_RangeMax())
		    {
			allPlayerCounter.resetAllPlayerGiftCounter();
		    }
		    return false;
		}
	    }
	}

	return false;
    }

    /**
     * Reads only config and never the map, so it needs no lock; returns null when the item or its
     * counter config is missing.
     */
    public static CounterRewardTpye getAllPlayerGiftIdByItemId(int itemId)
    {
	ConfigDatabase cd = CfgDB.getDefautConfig();
	ItemConfig.Item itemCfg = cd.get_ItemConfig().GetItemById(itemId);
	if (itemCfg != null)
	{
	    int counterId = itemCfg.get_allPlayerGiftCounterId();
	    AllPlayerGiftCounterConfig.AllPlayerGiftCounter allCounterCfg = cd.get_AllPlayerGiftCounterConfig()
		    .GetAllPlayerGiftCounterById(counterId);
	    if (allCounterCfg != null)
	    {
		return new CounterRewardTpye(allCounterCfg.get_RewardsetId(), CounterRewardTpye.ALLPLAYER);
	    }
	}

	return null;
    }

    public synchronized AllPlayerGiftCounter getPlayerGiftCounterByCounterId(int counterId)
    {
	if (allPlayerGiftCounters.containsKey(counterId))
	{
	    // Hands out a copy, so callers can save or read it after the lock is released without
	    // touching the live counter.
	    return allPlayerGiftCounters.get(counterId).copy();
	}

	return null;
    }
}
