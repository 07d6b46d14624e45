/*
 * Tracks, for one configured counter, how many refreshes it has counted and how many times it has
 * activated. canActive compares the two against the counter's config, and genCounterInfoForDB
 * copies all three fields into the DB protobuf.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct;

import ClientServerCommon.MysteryShopConfig;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

/**
 * 计数器结构类
 *
 */
public class Counter
{
	// 计数器在配置表中的ID
	private int counterId = -1;
	
	// 刷新次数
	private int refreshTimes = 0;
	
	// 激活次数
	private int activateTimes = 0;
	
	/**
	 * One activation is earned per activateNeedRefreshTime refreshes, and activation stops once
	 * activateTimes reaches closeNeedActivateTime. E.g. with 5 and 2, refreshTimes 12 gives 12/5=2
	 * earned, so activateTimes 1 returns true and activateTimes 2 returns false from then on.
	 */
	public boolean canActive(MysteryShopConfig.Counter config)
	{
		int canActivateTimes = refreshTimes / config.get_activateNeedRefreshTime();
		if (activateTimes < config.get_closeNeedActivateTime())
		{
			return canActivateTimes > activateTimes;
		}
		else
		{
			return false;
		}
	}
	
	public void addRefreshTimes()
	{
		this.refreshTimes++;
	}
	
	public void addActivateTimes()
	{
		this.activateTimes++;
	}
	
	public Counter()
	{}
	
	public Counter(int counterId)
	{
		this.counterId = counterId;
	}

	public int getCounterId()
	{
		return counterId;
	}

	public void setCounterId(int counterId)
	{
		this.counterId = counterId;
	}

	public int getRefreshTimes()
	{
		return refreshTimes;
	}

	public void setRefreshTimes(int refreshTimes)
	{
		this.refreshTimes = refreshTimes;
	}

	public int getActivateTimes()
	{
		return activateTimes;
	}

	public void setActivateTimes(int activateTimes)
	{
		this.activateTimes = activateTimes;
	}
	
	public DBProtocolsForServer.MysteryShopCounters.Counter genCounterInfoForDB()
	{
		DBProtocolsForServer.MysteryShopCounters.Counter.Builder builder = DBProtocolsForServer.MysteryShopCounters.Counter.newBuilder();
		builder.setCounterId(counterId);
		builder.setRefreshTimes(refreshTimes);
		builder.setActivateTimes(activateTimes);
		return builder.build();
	}
	
	
}
