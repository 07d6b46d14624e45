/*
 * Counts lucky-draw checks and wins separately for each number position. A position's reward
 * counter can then name which draw count wins, and it stops after its activation limit.
 * resetCounter clears both tallies.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.data;

import ClientServerCommon.SevenElevenGiftConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class GiftNunberCounter
{
	/**
	 * Draw count per position, raised on every check that passes the config and limit tests,
	 * whether it wins or not.
	 */
	private Map<Integer, AtomicInteger> eachCounters = new HashMap<>();
	/**
	 * Wins per position, compared with the config's ActiveTimes limit.
	 */
	private Map<Integer, AtomicInteger> activeTimes = new HashMap<>();
	
	public void resetCounter()
	{
		eachCounters.clear();
		activeTimes.clear();
	}
	
	public int isLuckyCounter(SevenElevenGiftConfig giftConfig, int position)
	{
		// If no reward counter covers this position, or it is switched off, the method returns -1
		// and leaves both tallies untouched.
		SevenElevenGiftConfig.RewardCounter rewardConfig = giftConfig.isCounterContainOfPosition(position);
		if(rewardConfig == null)
		{
			return -1;
		}
		if(!rewardConfig.get_FunctionOpen())
		{
			return -1;
		}
		
		AtomicInteger active = activeTimes.get(position);
		if(active != null)
		{
			// Once wins reach the limit, for example two wins with ActiveTimes 2, the draw count
			// stops advancing too.
			if(active.intValue() >= rewardConfig.get_ActiveTimes())
			{
				return -1;
			}
		}
		else
		{
			active = new AtomicInteger(0);
			activeTimes.put(position, active);
		}
		
		int counter = 0;
		
		AtomicInteger numberCounter = eachCounters.get(position);
		if(numberCounter == null)
		{
			numberCounter = new AtomicInteger(0);
			eachCounters.put(position, numberCounter);
		}
		// The count rises before the lucky test, so a losing check still uses up its number.
		counter = numberCounter.incrementAndGet();
		
		// 能否被抽到奖励
		int ret = giftConfig.isLuckyCounter(rewardConfig, counter);
		if(ret != -1)
		{
			// Only a result other than -1 counts toward the activation limit.
			active.incrementAndGet();
		}
		return ret;
	}
	
}
