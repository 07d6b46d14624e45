/*
 * Holds a group's counters twice: a map by id, which is what gets saved, and a list of the same
 * objects sorted by descending priority, which drives counting. initByConfig builds both from
 * config for a new group. fromProtoBufDB refills only the map, so a loaded group must go through
 * fixedByConfig before counting; otherwise sortedList stays as it was and counting never sees the
 * loaded counters. Each countAndGetActiveCounter call counts every configured counter once and
 * activates at most one.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.GuildConfig;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CounterGroup
{
	private static final Logger logger = LoggerFactory.getLogger(CounterGroup.class);

	private int groupId;
	private Map<Integer, Counter> counterId_counters = new HashMap<Integer, Counter>();
	private List<Counter> sortedList = new ArrayList<Counter>();
	/**
	 * Subtraction puts higher priority first: priorities 5 and 2 give compare = 2 - 5 = -3.
	 * Collections.sort is stable, so counters with equal priorities keep the map's iteration
	 * order.
	 */
	private Comparator<Counter> comparator = new Comparator<Counter>()
	{
		@Override
		public int compare(Counter o1, Counter o2)
		{
			return o2.getPriotiry() - o1.getPriotiry(); 	// 优先级越高的放在前面
		}
	};

	/**
	 * Counting And Get Active Info
	 * 
	 * @return if no counter active, return -1. else return the active related 
	 * 			counterId
	 */
	public int countAndGetActiveCounter(GuildConfig.GuildConstruction config)
	{
		int activeCounterId = -1;
		for(Counter counter : sortedList)
		{
			GuildConfig.Counter counterCfg = config.GetCounterById(counter.getCounterId());
			if(counterCfg == null)
			{
				// A counter whose id is missing from this config is neither counted nor activated.
				continue;
			}
			
			// 在sorted中找寻第一个满足条件的进行激活（如果此组的计数器权重都相同，那么就按大家情况，没激活的就激活）
			if(activeCounterId == -1 && counter.isNextCountActive(counterCfg))
			{
				counter.addActiveCount();
				activeCounterId = counter.getCounterId();
			}
			
			counter.addCount();
		}
		
		return activeCounterId;
	}

	/**
	 * Looks at sortedList, not the map, so a freshly built group loaded only through
	 * fromProtoBufDB reads as empty.
	 */
	public boolean isEmpty()
	{
		return (sortedList == null || sortedList.isEmpty());
	}
	
	public void initByConfig(GuildConfig.GuildConstruction config)
	{
		int size = config.Get_CountersCount();
		for(int i = 0; i < size; i ++)
		{
			GuildConfig.Counter counterCfg = config.Get_CountersByIndex(i);
			counterId_counters.put(counterCfg.get_CounterId(), new Counter(counterCfg));
		}
		
		sortedList.addAll(counterId_counters.values());
		Collections.sort(sortedList, comparator);
	}
	
	/**
	 * Brings the group in line with config. Counters no longer configured are dropped, new ids get
	 * fresh counters, and existing ones keep their counts and take the configured priority. After
	 * the loop counterIds holds only the new ids.
	 */
	public void fixedByConfig(GuildConfig.GuildConstruction config)
	{
		Set<Integer> counterIds = new HashSet<Integer>();
		int size = config.Get_CountersCount();
		for(int i = 0; i < size; i ++)
		{
			GuildConfig.Counter counterCfg = config.Get_CountersByIndex(i);
			counterIds.add(counterCfg.get_CounterId());
		}
		
		Set<Integer> rmCounters = new HashSet<Integer>();
		for(Counter counter : counterId_counters.values())
		{
			if(!counterIds.contains(counter.getCounterId()))
			{
				rmCounters.add(counter.getCounterId());
			}
			else
			{
				counterIds.remove(counter.getCounterId());
				// GetCounterById is non-null here because this id was found among the configured
				// counters.
				counter.setPriotiry(config.GetCounterById(counter.getCounterId()).get_Priority());
			}
		}
		
		for(int counterId : rmCounters)
		{
			counterId_counters.remove(counterId);
		}
		
		for(int counterId : counterIds)
		{
			GuildConfig.Counter counterCfg = config.GetCounterById(counterId);
			counterId_counters.put(counterCfg.get_CounterId(), new Counter(counterCfg));
		}
		
		// Rebuilt and resorted because counters may have been added or removed and priorities may
		// have changed.
		sortedList.clear();
		sortedList.addAll(counterId_counters.values());
		Collections.sort(sortedList, comparator);
	}

	public int getGroupId()
	{
		return groupId;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}
	
	public DBProtocolsForServer.CounterGroupDB toProtoBufDB()
	{
		DBProtocolsForServer.CounterGroupDB.Builder builder = DBProtocolsForServer.CounterGroupDB.newBuilder();

		builder.setGroupId(groupId);
		for(Counter counter : counterId_counters.values())
		{
			builder.addCounterDBs(counter.toProtoBufDB());
		}

		return builder.build();
	}

	public byte[] toBytes()
	{
		return this.toProtoBufDB().toByteArray();
	}

	public CounterGroup fromProtoBufDB(DBProtocolsForServer.CounterGroupDB proto)
	{
		// 清空
		counterId_counters.clear();
		
		// A null proto leaves the group with no counters and its previous groupId.
		if (proto != null)
		{
			this.groupId			= proto.getGroupId();
			for(DBProtocolsForServer.CounterDB counterDB : proto.getCounterDBsList())
			{
				Counter counter = new Counter().fromProtoBufDB(counterDB);
				counterId_counters.put(counter.getCounterId(), counter);
			}
		}
		return this;
	}

	public CounterGroup fromBytes(byte[] bin)
	{
		DBProtocolsForServer.CounterGroupDB protoDb = null;

		if (bin != null && bin.length > 0)
		{
			try
			{
				protoDb = DBProtocolsForServer.CounterGroupDB.parseFrom(bin);
			}
			catch (InvalidProtocolBufferException e)
			{
				logger.error("{}", ExceptionUtils.getStackTrace(e));
			}
		}

		return fromProtoBufDB(protoDb);
	}
	@Override
	public String toString()
	{
		StringBuilder re = new StringBuilder();
		// One line per counter in priority order, giving id, count and activeCount separated by
		// tabs.
		for(Counter c : sortedList)
		{
			re.append(c.getCounterId()).append("\t").append(c.getCount()).append("\t").append(c.getActiveCount()).append("\n");
		}
		return re.toString();
	}
}
