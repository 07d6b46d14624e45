/*
 * Tracks how many shop refreshes and activations one configured counter has seen, and uses the
 * counter config to decide whether it may fire now.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer.data.struct;

import ClientServerCommon.MysteryerConfig;

public class Counter
{
	private int id;// 计数器配置id
	private int refreshTimes;// 计数器已刷新次数
	private int activateTimes;// 计数器已触发次数

	public Counter()
	{

	}

	public Counter(int id)
	{
		this.id = id;
	}

	public Counter(int id, int refreshTimes, int activateTimes)
	{
		super();
		this.id = id;
		this.refreshTimes = refreshTimes;
		this.activateTimes = activateTimes;
	}

	public boolean canActive(MysteryerConfig.Counter config)
	{
		// Each NeedRefreshTimes refreshes earn one activation, up to CloseActivatedTimes in total.
		// Example: need 3, close 2, refreshTimes 7, activateTimes 1 gives 7 / 3 = 2, which is
		// greater than 1, so the result is true.
		int canActivateTimes = refreshTimes / config.get_NeedRefreshTimes();
		return activateTimes < config.get_CloseActivatedTimes() ? canActivateTimes > activateTimes : false;
	}

	/**
	 * 返回距离下次触发还需刷新多少次,1代表已可触发,-1代表不再触发
	 * 
	 * @param config
	 * @return
	 */
	public int getRemainTimesForActive(MysteryerConfig.Counter config)
	{
		if (canActive(config))
		{
			return 1;
		}
		if (activateTimes >= config.get_CloseActivatedTimes())
		{
			return -1;
		}
		// Refreshes left until the next multiple of NeedRefreshTimes; with need 3 and refreshTimes
		// 4 this is 3 - 4 % 3 = 2.
		return config.get_NeedRefreshTimes() - refreshTimes % config.get_NeedRefreshTimes();
	}

	public void addRefreshTimes()
	{
		++refreshTimes;
	}

	public void addActivateTimes()
	{
		++activateTimes;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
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

}
