/*
 * Holds the counters for one refresh ID, keyed by counter ID in a map that sorts IDs in descending
 * order. fixedByConfig makes the counter set match the refresh config. addRefreshTimes counts a
 * refresh on every counter, and getFirstActivedCounter then picks and uses up one activation.
 * genCountersInfoForDB writes the counters to the DB protobuf in that descending order.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct;

import ClientServerCommon.MysteryShopConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 计数器组
 *
 */
public class CounterGroup
{
	private int refreshId;
	/**
	 * The reversed comparator makes iteration visit the highest counter ID first, which decides
	 * which counter wins in getFirstActivedCounter.
	 */
	private Map<Integer, Counter> counters = new TreeMap<Integer, Counter>(new Comparator<Integer>()
	{
		@Override
		public int compare(Integer o1, Integer o2)
		{
			return o2.compareTo(o1) ;
		}
	});
	
	/**
	 * Returns the first counter, in descending ID order, that canActive allows, and records its
	 * activation before returning, so a call is not read-only. E.g. with IDs 3 and 1 both ready,
	 * only 3 is activated. Returns null when none qualifies.
	 */
	public Counter getFirstActivedCounter(MysteryShopConfig.Shop shopCfg)
	{
		for (Map.Entry<Integer, Counter> entry : counters.entrySet())
		{
			Integer counterId = entry.getKey();
			Counter counter = entry.getValue();
			if (counter.canActive(shopCfg.GetCounterById(counterId)))
			{
				counter.addActivateTimes();
				return counter;
			}
		}
		
		return null;
	}

	/**
	 * Adds missing configured IDs as fresh counters and drops IDs the config no longer lists;
	 * counters that stay keep their counts.
	 */
	public void fixedByConfig(MysteryShopConfig.Refresh refreshCfg)
	{
		Set<Integer> counterIds = getCounterIdsInConfig(refreshCfg);
		// 添加配置表中新的计数器组
		addNewCounterInConfig(counterIds);
		
		// 删除已经过期的计数器
		deleteOldCounterNotInConfig(counterIds);
	}

	private Set<Integer> getCounterIdsInConfig(MysteryShopConfig.Refresh refreshCfg)
	{
		Set<Integer> counterIds = new HashSet<Integer>();
		for (int i = 0; i < refreshCfg.Get_countersCount(); i++)
		{
			counterIds.add(refreshCfg.Get_countersByIndex(i).get_counterId());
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
		// IDs to drop are gathered first and removed afterwards, because removing from the TreeMap
		// while iterating its entry set would throw ConcurrentModificationException.
		Set<Integer> delIds = new HashSet<Integer>();
		for (Map.Entry<Integer, Counter> entry : counters.entrySet())
		{
			int id = entry.getKey();
			if (counterIds.contains(id))
			{
				continue;
			}
			delIds.add(id);
		}
		for (Integer id : delIds)
		{
			counters.remove(id);
		}
	}
	
	public void addRefreshTimes()
	{
		for (Map.Entry<Integer, Counter> entry : counters.entrySet())
		{
			entry.getValue().addRefreshTimes();
		}
	}
	
	public boolean isEmpty()
	{
		return (counters == null || counters.size() == 0);
	}
	
	public void addCounter(Counter counter)
	{
		counters.put(counter.getCounterId(), counter);
	}
	
	public void addCounters(List<Counter> counters)
	{
		for (Counter counter : counters)
		{
			addCounter(counter);
		}
	}
	
	public CounterGroup()
	{}
	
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

	/**
	 * The given map replaces the sorted one, so iteration order afterwards is that map's own.
	 */
	public void setCounters(Map<Integer, Counter> counters)
	{
		this.counters = counters;
	}
	
	
	public DBProtocolsForServer.MysteryShopCounters genCountersInfoForDB()
	{
		DBProtocolsForServer.MysteryShopCounters.Builder builder = DBProtocolsForServer.MysteryShopCounters.newBuilder();
		for (Map.Entry<Integer, Counter> entry : counters.entrySet())
		{
			builder.addCounters(entry.getValue().genCounterInfoForDB());
		}
		return builder.build();
	}
}
