/*
 * Holds one player's mystery shop state: the current activity number, the last refresh time, the
 * shop's goods list with a bought flag on each good, and the counter groups keyed by refresh id.
 * Purchases find a good by its slot index plus its id. Activity checks match goods against card
 * fragments through the config database. The collections are handed out and replaced by reference,
 * so the loading and saving code works on these live objects.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.IllustrationConfig;
import ClientServerCommon.MysteryerConfig;

import com.jalrevex.corgi.server.gameserver.mysteryer.data.struct.CounterGroup;
import com.jalrevex.corgi.server.gameserver.mysteryer.data.struct.Good;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MysteryerData
{
	private int activityNum = 0;// 活动配置表主键
	private int lastDeleteActivityNum = 0;// 上次执行删除废弃道具操作的时候的活动id

	private long lastRefreshTime;// 上次刷新时间

	private List<Good> goods = new ArrayList<Good>();// 商店中可购买的商品

	/**
	 * Counter groups keyed by refresh id; entries are created on first request by
	 * getAndGenCounterGroup or put in bulk by addCounterGroup.
	 */
	private Map<Integer, CounterGroup> refreshId_CounterGroup = new HashMap<Integer, CounterGroup>();

	public Map<Integer, CounterGroup> getRefreshId_CounterGroup()
	{
		return refreshId_CounterGroup;
	}

	/**
	 * <pre>
	 * 判断是否有活动商品可以购买
	 * 有其中一张卡,并且对应的碎片未购买
	 * </pre>
	 * @param cd
	 * @return
	 */
	public boolean hasActivityGoods(ConfigDatabase cd)
	{
		MysteryerConfig.MysteryActivity mysteryActivityCfg = cd.get_MysteryerConfig().GetMysteryActivityByNum(activityNum);
		if (null == mysteryActivityCfg)
		{
			return false;
		}

		int cardId1 = mysteryActivityCfg.get_ShowCardId1();
		int cardId2 = mysteryActivityCfg.get_ShowCardId2();
		int cardId3 = mysteryActivityCfg.get_ShowCardId3();

		// Stops at the first of the three show cards whose fragment is still buyable; a card id
		// with no illustration config counts as false.
		return hasActivityCard(cd, cardId1) || hasActivityCard(cd, cardId2) || hasActivityCard(cd, cardId3);
	}

	/**
	 * <pre>
	 * 判断是否有活动卡牌并且对应的碎片未购买
	 * </pre>
	 * @param cd
	 * @return
	 */
	private boolean hasActivityCard(ConfigDatabase cd, int cardId)
	{
		IllustrationConfig.Illustration illustrationCfg = cd.get_IllustrationConfig().GetIllustrationById(cardId);
		if (null == illustrationCfg)
		{
			return false;
		}

		int fragmentId = illustrationCfg.get_FragmentId();

		MysteryerConfig mysteryerCfg = cd.get_MysteryerConfig();

		for (Good good : goods)
		{
			// A good matches when the reward in its goods config is this card's fragment id and
			// the good has not been bought yet.
			if (fragmentId == mysteryerCfg.GetGoodsById(good.getId()).get_reward().get_id() && !good.isAlreadyBuy())
			{
				return true;
			}
		}

		return false;
	}

	public CounterGroup getCounterGroupByRefreshCfg(MysteryerConfig.Refresh refreshCfg)
	{
		CounterGroup counterGroup = getAndGenCounterGroup(refreshCfg.get_RefreshId());
		// Syncs the group's counters to the current config, so counters new to the config start at
		// zero and removed ones are dropped before the caller uses the group.
		counterGroup.fixByConfig(refreshCfg);
		return counterGroup;
	}

	private CounterGroup getAndGenCounterGroup(int counterId)
	{
		CounterGroup counterGroup = refreshId_CounterGroup.get(counterId);
		if (counterGroup == null)
		{
			counterGroup = new CounterGroup(counterId);
			refreshId_CounterGroup.put(counterId, counterGroup);
		}
		return counterGroup;
	}

	public void addCounterGroup(int refreshId, CounterGroup counterGroup)
	{
		refreshId_CounterGroup.put(refreshId, counterGroup);
	}

	public void clearAllCounterGroup()
	{
		refreshId_CounterGroup.clear();
	}

	public void buyGoods(int id, int place)
	{
		Good good = getGoodByIdAndPlace(id, place);
		if (good != null)
		{
			good.setAlreadyBuy(true);
		}
	}

	public Good getGoodByIdAndPlace(int id, int place)
	{
		// place is an index into goods, and the good there is returned only if its id also equals
		// id; otherwise null, which makes buyGoods a no-op. Example: goods with ids [7, 9], place
		// 1 and id 9 returns the second good, while place 1 and id 7 returns null.
		if (place <= goods.size() - 1)
		{
			Good good = goods.get(place);
			if (good.getId() == id)
			{
				return good;
			}
		}
		return null;
	}

	public boolean isAlreadyBuy(int id, int place)
	{
		Good good = getGoodByIdAndPlace(id, place);
		if (good != null && good.isAlreadyBuy())
		{
			return true;
		}
		return false;
	}

	public int getActivityNum()
	{
		return activityNum;
	}

	public void setActivityNum(int activityNum)
	{
		this.activityNum = activityNum;
	}

	public long getLastRefreshTime()
	{
		return lastRefreshTime;
	}

	public void setLastRefreshTime(long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
	}

	public List<Good> getGoods()
	{
		return goods;
	}

	public void setGoods(List<Good> goods)
	{
		this.goods = goods;
	}

	public int getLastDeleteActivityNum()
	{
		return lastDeleteActivityNum;
	}

	public void setLastDeleteActivityNum(int lastDeleteActivityNum)
	{
		this.lastDeleteActivityNum = lastDeleteActivityNum;
	}

	public void setRefreshId_CounterGroup(Map<Integer, CounterGroup> refreshId_CounterGroup)
	{
		this.refreshId_CounterGroup = refreshId_CounterGroup;
	}
}
