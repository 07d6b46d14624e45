/*
 * Keeps two maps of Counter keyed by counter id: player counters (refresh type 2) and system
 * counters (refresh type 1). fixAndResetByConfig aligns each map with the activity's configured id
 * lists and applies the daily reset. addRefreshTimes advances refresh tallies.
 * getAndActiveCounters picks the counters that are activatable now, highest priority first, up to
 * ExchangeCount. addActivedTimesWhenExchange counts the activation of a buy-type counter once an
 * exchange it produced is used. toDBBuffer writes both maps into one ZentiaCounterGroupDB message.
 */
package com.jalrevex.corgi.server.gameserver.zentia.data.struct;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer.ZentiaCounterGroupDB;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaData;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CounterGroup
{
    private static final Logger logger = LoggerFactory.getLogger(CounterGroup.class); 
    /**
     * Player counters, selected by refresh type 2.
     */
    private Map<Integer, Counter> counters = new HashMap<Integer, Counter>();
    /**
     * System counters, selected by refresh type 1.
     */
    private Map<Integer, Counter> sysCounters = new HashMap<Integer, Counter>();
    
    /**
     * Returns the chosen counter ids in priority order and, for refresh-type counters only,
     * records each pick as an activation so later canActive calls see it.
     */
    public List<Integer> getAndActiveCounters(ZentiaConfig zentiaConfig, 
    		ZentiaConfig.ZentiaActivity zActivityCfg, int refreshType, 
    		ConfigDatabase cd)
    {
    	// 以优先级为key，从大到小排列
    	TreeMap<Integer, List<Integer>>  activedCounterMap = new TreeMap<Integer, List<Integer>>(new Comparator<Integer>(){
    		@Override
    	    public int compare(Integer o1, Integer o2) {
    	          return o2.compareTo(o1);
    	    }
    	});
        List<Integer> activedCounterIds = new ArrayList<Integer>();
        
        // refreshType: 2为玩家counter，1为系统counter
        Map<Integer, Counter> counterMap = null;
        // Any refresh type other than 1 or 2 logs an error and yields an empty list without
        // touching either map.
        if (refreshType == 2)
        	counterMap = counters;
        else if (refreshType == 1)
        	counterMap = sysCounters;
        else
        {
        	logger.error("_____getAndActiveCounters error, wrong refreshType={}", refreshType);
        	return activedCounterIds;
        }
        
        // 可激活的counter按优先级放入activedCounterMap，其它counter不处理
        for (Counter counter : counterMap.values())
        {
            ZentiaConfig.Counter counterCfg = zentiaConfig.GetCounterByCounterId(counter.getId());
            
            // Counters with no config entry are skipped without a log.
            if (counterCfg != null && counter.canActive(counterCfg, cd))
            	activedCounterMap.computeIfAbsent(counterCfg.get_Priority(), k -> new ArrayList<Integer>()).add(counter.getId());
        }
        
        if (activedCounterMap.size() > 0)
        	logger.debug("_____getAndActiveCounters, all can activeCounters:{}", activedCounterMap.values());
        
        // 按优先级从高到低，最多取ExchangeCount个
        int count = 0;
        
        // The break leaves only the inner loop, but count never drops, so every later priority
        // bucket breaks at once. With ExchangeCount=3 and buckets 5:[a,b], 2:[c,d], the result is
        // a, b, c. Order within one bucket follows HashMap iteration of counterMap.
        for (Map.Entry<Integer, List<Integer>> entry : activedCounterMap.entrySet()) 
        for (Integer counterId : entry.getValue())
        {
        	if (count >= zActivityCfg.get_ExchangeCount())
        		break;
        	
        	activedCounterIds.add(counterId);
        	
        	// 刷新型counter(类型2)在此计数，购买型在兑换时计数
        	ZentiaConfig.Counter counterCfg = zentiaConfig.
        			GetCounterByCounterId(counterId);
        	// The counter is always present here, because its id was taken from this same map's
        	// values.
        	if (counterCfg != null && counterCfg.get_CounterType() == 2) 
        	{
        		counterMap.get(counterId).addActivateTimes();
        		logger.debug("_____getAndActiveCounters, add activeTimes for real " +
        				"activeCounter, counterId={}, new activeTimes={}", 
        				counterId, counterMap.get(counterId).getActivateTimes());
		    }    
        	
        	++count;
        }

		if (activedCounterIds.size() > 0)
			logger.debug("_____getAndActiveCounters succeed, real activeCounters:{}", activedCounterIds);
		
        return activedCounterIds;
       
    }
    
    /**
     * Adds one refresh to each counter in the chosen map that has a config entry, is within its
     * activity days and is below its activation cap.
     */
    public void addRefreshTimes(ZentiaConfig zentiaConfig, int refreshType, 
    		ConfigDatabase cd)
    {
        Map<Integer, Counter> counterMap = null;
        if (refreshType == 2)
        	counterMap = counters;
        else if (refreshType == 1)
        	counterMap = sysCounters;
        else
        {
        	logger.error("______addRefreshTimes error, refreshType wrong, refreshType = {}", 
        			refreshType);
        	return;
        }

        // The day is computed once and reused for every counter in this call.
        int day = ZentiaActivityUtil.getDayAftarActivityOpen(cd);
        
        for (Counter counter : counterMap.values())
        {
        	int counterId = counter.getId();
        	ZentiaConfig.Counter counterCfg = zentiaConfig.GetCounterByCounterId(counterId);
        	
        	if (counterCfg == null) 
        	{
			    logger.error("_______addRefreshTimes error, counterConfig can't find, " +
			    		"counterId={}", counterId);
        		continue;
        	}
        	
        	if (!ZentiaUtil.isCounterActivityDayRight(counterCfg, day)) 
        	{
			    logger.debug("_______addRefreshTimes failed, not in activityDay, day={}, counterId={}", 
			    		day, counterId);
        		continue;
        	}
        	
        	// A counter that has reached CloseActivatedTimes stops accumulating refreshes.
        	if (counter.getActivateTimes() >= counterCfg.get_CloseActivatedTimes()) 
        	{
			    logger.debug("_______addRefreshTimes failed, already get closeActivatedTimes, " +
			    		"counterId={}, activeTimes={}", 
			    		counterId, counter.getActivateTimes());
        		continue;
        	}
            
            // counterType: 2为刷新型，1为购买型
            if (counterCfg.get_CounterType() == 2)
            {
            	counter.addRefreshTimes();
			    logger.debug("_______addRefreshTimes succeed, counterType=Refresh, " +
				    		"counterId={}, new refreshTimes={}, activeTimes={}", 
			    		counterId, counter.getRefreshTimes(), counter.getActivateTimes());
            }
            else if (counterCfg.get_CounterType() == 1 && 
            		!counter.canActive(counterCfg, cd))
            {
            	counter.addRefreshTimes();
			    logger.debug("_______addRefreshTimes succeed, counterType=Buy, " +
			    		"day={}, counterId={}, new refreshTimes={}, activeTimes={}", 
			    		day, counterId, counter.getRefreshTimes(), counter.getActivateTimes());
            }
            else
            {
			    logger.debug("_______addRefreshTimes failed, is avtived now, " +
			    		"counterType=Buy, day={}, counterId={}, new refreshTimes={}, activeTimes={}", 
			    		day, counterId, 
			    		counter.getRefreshTimes(), counter.getActivateTimes());
            }
        }
    }
    
    /**
     * Counts a buy-type counter's activation at exchange time; refresh-type counters were already
     * counted in getAndActiveCounters.
     */
    public void addActivedTimesWhenExchange(ZentiaExchange zentiaExchange, 
    		ZentiaConfig zentiaConfig, ConfigDatabase cd)
    {
        if (!zentiaExchange.isGenByCounter())
        {   
        	// 不是来自于counter系统，无须处理
		    logger.debug("________addActivedTimesWhenExchange falied, not from counter, exchangId={}", zentiaExchange.getExchangeId());
        	return;
        }
            
    	Counter counter = null;
    	int counterId = zentiaExchange.getCounterId();
        // The exchange's origin uses the same codes as refreshType: 2 for the player map, 1 for
        // the system map.
        int refreshType = zentiaExchange.getComeFrom();
    	
        if (refreshType == 2) 
        {
        	counter = counters.get(counterId);
        }
        else if (refreshType == 1)
        {
        	counter = sysCounters.get(counterId);
        }
        else
        	logger.debug("________addActivedTimesWhenExchange falied, counterId={} from exchange not in {}", 
        			counterId, refreshType == 2 ? "playerCounters" : "systemCounters");
        
        // If either the counter or its config is missing, including when the origin code is
        // unknown, the final branch logs a warning and nothing is counted.
        ZentiaConfig.Counter counterCfg = zentiaConfig.
        		GetCounterByCounterId(zentiaExchange.getCounterId());

        
    	if (counter != null && counterCfg != null)
    	{
        	int day = ZentiaActivityUtil.getDayAftarActivityOpen(cd);
        	
        	if (!ZentiaUtil.isCounterActivityDayRight(counterCfg, day)) 
        	{
			    logger.debug("________addActivedTimesWhenExchange failed, not in activityDay, day={}, counterId={}", 
			    		day, counterId);
        		return;
        	}
        	
        	// 计数次数，只针对购买型counter有效
		    if (counterCfg.get_CounterType() != 1) 
		    {
			    logger.debug("________addActivedTimesWhenExchange failed, counterType isn't buy");
        		return;
		    }	  
		    
		    // Raising activateTimes lets canActive go false again, which resumes refresh
		    // accumulation for this buy-type counter in addRefreshTimes.
		    counter.addActivateTimes();
		    logger.info("________addActivedTimesWhenExchange succeed, day={}, counterId={}, refreshTimes={}, new activeTimes={}", 
		    		day, counterId, 
		    		counter.getRefreshTimes(), counter.getActivateTimes());
    	}
    	else 
		    logger.warn("________addActivedTimesWhenExchange error, counterConfig can't find, counterId={}", counterId);
    }
    
    /**
     * Both maps are checked against the same stored last-reset time, which is read here but not
     * updated.
     */
    public void fixAndResetByConfig(ZentiaData zentiaData, ZentiaConfig zentiaCfg, 
    		ZentiaConfig.ZentiaActivity zActivityCfg)
    {
    	// 修复玩家counter
    	fixAndResetCounter(zentiaData, this.counters, zentiaCfg, zActivityCfg, 2);
    	// 修复系统counter
    	fixAndResetCounter(zentiaData, this.sysCounters, zentiaCfg, zActivityCfg, 1);
    }
    
    /**
     * Any type other than 2 is handled as the system list.
     */
    private void fixAndResetCounter(ZentiaData zentiaData, 
    		Map<Integer, Counter> counterMap, ZentiaConfig zentiaCfg, 
    		ZentiaConfig.ZentiaActivity zActivityCfg, int type)
    {
        String counterType = "";
    	List<Integer> counterIds = new ArrayList<Integer>();
    	
    	if (type == 2)
    	{
    		counterType = "Player";
	    	for (int i = 0; i < zActivityCfg.Get_CounterIdsCount(); ++i)
	    	    counterIds.add(zActivityCfg.Get_CounterIdsByIndex(i));
    	}
    	else
    	{
    		counterType = "System";
	    	for (int i = 0; i < zActivityCfg.Get_SysCounterIdsCount(); ++i)
	    	    counterIds.add(zActivityCfg.Get_SysCounterIdsByIndex(i));
    	}
    	
        // 与配置同步
        Set<Integer> ids = new HashSet<Integer>(); 
        for (int id : counterIds)
        {
        	// 配置出错
        	if (zentiaCfg.GetCounterByCounterId(id) == null) 
        	{
			    logger.error("_____fixAndResetCounter,ZentiaActivity error, counterType={}, " +
			    		"can't find counterConfig with ZentiaActivity's counterId={}", counterType, id);
			    continue;
        	}
            // Only ids that have a config entry go into ids, so a previously stored counter whose
            // config has vanished is removed below.
            ids.add(id);
            // Counters already present keep their tallies; only missing ids get a fresh zeroed
            // Counter.
            if (!counterMap.containsKey(id))
            {
            	// 配置表添加了新届元
			    logger.debug("_____fixAndResetCounter, config changed, new counterId={}", id);
                counterMap.put(id, new Counter(id));
            }
        }
        
        // 与配置同步
        Set<Integer> delIds = new HashSet<Integer>();
        // Ids are collected first and removed in a separate loop, because removing from the map
        // while iterating its keySet would throw ConcurrentModificationException.
        for (int id : counterMap.keySet())
        {
            if (!ids.contains(id))
                delIds.add(id);
        }
        
        for (int delId : delIds)
        {
        	// 配置表删除了该届元
            counterMap.remove(delId);
		    logger.debug("_____fixAndResetCounter, config changed, remove counterId={}", delId);
        }
        
        // 配置同步完毕，跨天重置数据
        boolean isNeedReset = ServerUtil.isNeedRefresh(zentiaCfg.get_resetDateTime(), zentiaData.getCounterLastResetTime());
        // The sync above runs on every call; the reset below runs only when
        // ServerUtil.isNeedRefresh returns true for the configured reset time and the stored
        // last-reset time.
        if (!isNeedReset)
        	return;

        // 每日数据重置
        for (Map.Entry<Integer, Counter> entry : counterMap.entrySet()) 
        {
        	ZentiaConfig.Counter cfg = zentiaCfg.GetCounterByCounterId(entry.getKey());
		    // Only counters whose config sets IsDayReset are zeroed; the others carry their
		    // tallies across days.
		    if (cfg != null && cfg.get_IsDayReset()) 
		    {
			    entry.getValue().reset();
			    logger.debug("_____fixAndResetCounter, day reset counterId={}", entry.getKey());
		    }
        }
    }
    
    /**
     * Returns the live player map, so changes made by callers affect this group directly.
     */
    public Map<Integer, Counter> getCounters()
    {
        return counters;
    }
    
    /**
     * Returns the live system map, so changes made by callers affect this group directly.
     */
    public Map<Integer, Counter> getSysCounters()
    {
        return sysCounters;
    }
    
    /**
     * Player counters go to the counters field and system counters to sysCounters, each in HashMap
     * iteration order.
     */
    public ZentiaCounterGroupDB toDBBuffer()
    {
        ZentiaCounterGroupDB.Builder builder = ZentiaCounterGroupDB.newBuilder();
        for (Map.Entry<Integer, Counter> entry : counters.entrySet())
            builder.addCounters(entry.getValue().toDBBuffer());
        for (Map.Entry<Integer, Counter> entry : sysCounters.entrySet())
            builder.addSysCounters(entry.getValue().toDBBuffer());
        return builder.build();
    }
}
