/*
 * Holds the counters for one shop refresh id and keeps them in line with that refresh's config.
 * Each public query first calls fixByConfig. It then either rolls which counters fire on a refresh
 * or reports how many refreshes the first show counter still needs. addRefreshTimes advances every
 * counter together, and activation counts change only through getActivedCounters.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.data.struct;

import ClientServerCommon.MysteryerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CounterGroup
{
	private static final Logger logger = LoggerFactory.getLogger(CounterGroup.class);

	private int refreshId;// 对应商店刷新id
	private Map<Integer, Counter> counters = new HashMap<Integer, Counter>();// key:计数器id

	/**
	 * 获取被触发的计数器配置,一般用于刷新返回
	 * 
	 * @return
	 */
	public List<MysteryerConfig.Counter> getActivedCounters(MysteryerConfig.Refresh refreshCfg)
	{
		fixByConfig(refreshCfg);
		List<MysteryerConfig.Counter> counterCfgs = new ArrayList<MysteryerConfig.Counter>();
		for (int i = 0; i < refreshCfg.Get_CountersCount(); ++i)
		{
			MysteryerConfig.Counter counterCfg = refreshCfg.Get_CountersByIndex(i);
			Counter counter = counters.get(counterCfg.get_CounterId());

			if (null != counter && counter.canActive(counterCfg))
			{
				counter.addActivateTimes();// 不管概率是否命中都增加触发次数
				// Math.random() returns a value in [0, 1), so a probability of 1 always passes and
				// 0 passes only on an exact zero draw.
				if (Math.random() <= counterCfg.get_EffectiveProbability())
				{
					counterCfgs.add(counterCfg);
				}
			}
		}

		return counterCfgs;
	}

	/**
	 * 返回下一个显示计数器距离触发还需刷新次数
	 * 如果没有配置任何显示计数器,则返回-1
	 * @param refreshCfg
	 * @return
	 */
	public int getRemainTimesForActive(MysteryerConfig.Refresh refreshCfg)
	{
		fixByConfig(refreshCfg);

		MysteryerConfig.Counter counterCfg = null;
		for (int i = 0; i < refreshCfg.Get_CountersCount(); ++i)
		{
			MysteryerConfig.Counter cfg = refreshCfg.Get_CountersByIndex(i);
			if (cfg.get_IsShowCounter())
			{
				// Only the first counter marked as shown, in config order, is reported; later show
				// counters are ignored.
				counterCfg = cfg;
				break;
			}
		}

		if (null != counterCfg)
		{
			Counter counter = counters.get(counterCfg.get_CounterId());
			if (null != counter)
			{
				return counter.getRemainTimesForActive(counterCfg);
			}
		}

		return -1;
	}

	public void fixByConfig(MysteryerConfig.Refresh refreshCfg)
	{
		Set<Integer> counterIds = getCounterIdsInConfig(refreshCfg);
		addNewCounterInConfig(counterIds);
		// Both steps use the same id set. A counter dropped from the config loses its refresh and
		// activation counts, and if it is added back later it starts from zero.
		deleteOldCounterNotInConfig(counterIds);
	}

	private Set<Integer> getCounterIdsInConfig(MysteryerConfig.Refresh refreshCfg)
	{
		Set<Integer> counterIds = new HashSet<Integer>();
		for (int i = 0; i < refreshCfg.Get_CountersCount(); ++i)
		{
			counterIds.add(refreshCfg.Get_CountersByIndex(i).get_CounterId());
		}
		return counterIds;
	}

	private void addNewCounterInConfig(Set<Integer> counterIds)
	{
		for (Integer id : counterIds)
		{
			if (!counters.containsKey(id))
			{
				counters.put(id, new Counter(id));
			}
		}
	}

	private void deleteOldCounterNotInConfig(Set<Integer> counterIds)
	{
		// Ids are collected first and removed afterwards, because removing from the map while
		// iterating its key set would throw ConcurrentModificationException.
		Set<Integer> delIds = new HashSet<Integer>();
		for (int id : counters.keySet())
		{
			if (!counterIds.contains(id))
			{
				delIds.add(id);
			}
		}
		for (Integer id : delIds)
		{
			counters.remove(id);
		}
	}

	public void addRefreshTimes()
	{
		for (Counter counter : counters.values())
		{
			counter.addRefreshTimes();
		}
	}

	public boolean isEmpty()
	{
		// Also true when setCounters was given null.
		return counters == null || counters.size() == 0;
	}

	public CounterGroup(int refreshId)
	{
		this.refreshId = refreshId;
	}

	public int getRefreshId()
	{
		return refreshId;
	}

	public void setRefreshId(int refreshId)
	{
		this.refreshId = refreshId;
	}

	public Map<Integer, Counter> getCounters()
	{
		return counters;
	}

	public void setCounters(Map<Integer, Counter> counters)
	{
		this.counters = counters;
	}
}
