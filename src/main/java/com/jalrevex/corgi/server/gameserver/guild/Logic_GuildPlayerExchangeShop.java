/*
 * Drives the guild exchange shop as a timed activity. start registers it from the default config,
 * and handleConfigRefresh re-checks its times against newly loaded config. Each configured time
 * cell becomes an open timer followed by a close timer. The constructor publishes the new handler
 * as the static instance, so getInstance returns whichever handler was built last. The index and
 * time queries read the activity id from the default config on every call and look it up in the
 * inherited elementMaps, so they find nothing until start has registered the activity.
 */
package com.jalrevex.corgi.server.gameserver.guild;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityElement;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityEnviroment;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityHandler;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivitySpecialTimeInfo;
import com.jalrevex.corgi.server.gameserver.activity.data.ActivityTimerStatus;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

public class Logic_GuildPlayerExchangeShop extends ActivityHandler
{
	private static Logic_GuildPlayerExchangeShop instance = null;

	public static Logic_GuildPlayerExchangeShop getInstance()
	{
		return instance;
	}

	public static void setInstance(Logic_GuildPlayerExchangeShop instance)
	{
		Logic_GuildPlayerExchangeShop.instance = instance;
	}

	public Logic_GuildPlayerExchangeShop()
	{
		super(10);

		setInstance(this);
	}

	/**
	 * Takes both the activity id and its activity entry from the new config, while start reads the
	 * default config.
	 */
	public void handleConfigRefresh(ConfigDatabase newCfg, ActivityEnviroment activityEnv)
	{
		int activityId = newCfg.get_GuildExchangeShopConfig().get_ActivityId();
		ActivityConfig.Activity activityConfig = newCfg.get_ActivityConfig().GetActivityById(activityId);
		this.checkActivityTimeChanged(activityEnv, activityConfig);
	}

	@Override
	protected ConcurrentLinkedDeque<ActivityTimerStatus> calcTimeListFromTimeCell(ActivityConfig.ActivitySpecialTime specialTime)
	{
		specialTime.set_timeDurationType(0);
		long openTime = this.parseOpenTime(specialTime);
		long endTime = this.parseCloseTime(specialTime);
		ConcurrentLinkedDeque<ActivityTimerStatus> timerList = new ConcurrentLinkedDeque<ActivityTimerStatus>();
		ActivityTimerStatus activityTimerStatus = null;
		activityTimerStatus = new ActivityTimerStatus(openTime, 805306369);
		timerList.add(activityTimerStatus);
		activityTimerStatus = new ActivityTimerStatus(endTime, 805306370);
		timerList.add(activityTimerStatus);
		
		// The descending walk marks the third entry from the end only when at least three exist.
		// With the two entries built here it ends without marking, and the size check below marks
		// the open entry instead.
		Iterator<ActivityTimerStatus> iter = timerList.descendingIterator();
		int i = 0;
		while(iter.hasNext())
		{
			ActivityTimerStatus timerStatus = iter.next();
			if(i == 2) {
				timerStatus.addTimerStatus(262144);
				break;
			}
			i ++;
		}
		if(timerList.size() <= 2) {
			timerList.getFirst().addTimerStatus(262144);
		}
		
		
		return timerList;
	}

	@Override
	public boolean start(ActivityEnviroment activityEnv)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		this.registerActivity(activityEnv, cd.get_ActivityConfig().GetActivityById(cd.get_GuildExchangeShopConfig().get_ActivityId()));
		return false;
	}

	@Override
	public boolean isActivityActivate(int activityId, PlayerNode playerNode)
	{
		// Reports false for every activity id and player.
		return false;
	}
	
	/**
	 * Returns the index of the special time that getSpecialTimeByTime finds for now, or -1 when
	 * the activity is not registered or no window matches.
	 */
	public int getActivityCurrentIndex(long now)
	{
		int result = -1;
		int activityId = ConfigDatabase.get_DefaultCfg().get_GuildExchangeShopConfig().get_ActivityId();
		ActivityElement activityInfo = elementMaps.get(activityId);
		if (null != activityInfo)
		{
			ActivitySpecialTimeInfo timeInfo = activityInfo.getSpecialTimeByTime(now);
			if (null != timeInfo)
			{
				return timeInfo.getIndex();
			}
		}		
		return result;
	}
	public int getActivityNextOrLastIndex(long now)
	{
		
		// If no window covers now, this gives the index of the earliest entry still to open, or
		// failing that the last closed entry iterated. It gives -1 only
		// when the element is missing or has no times. A close time of 0 counts as open-ended.
		int result = -1;
		// Worked case with now = 100: entry 1 (open 50, close 80) takes result 1 through the last
		// check. Entry 2 (open 200) then lowers nextOpen to 200 and takes result 2. A closed entry
		// met after that cannot overwrite it, because nextOpen is no longer Long.MAX_VALUE.
		long nextOpen = Long.MAX_VALUE;
		int activityId = ConfigDatabase.get_DefaultCfg().get_GuildExchangeShopConfig().get_ActivityId();
		ActivityElement activityInfo = elementMaps.get(activityId);
		if (null != activityInfo)
		{
			for (ActivitySpecialTimeInfo info : activityInfo.getSpecialTimes())
			{
				if (info.getOpenTime() > now && info.getOpenTime() < nextOpen)
				{
					nextOpen = info.getOpenTime();
					result = info.getIndex();
				}
				if (info.getOpenTime() <= now && info.getCloseTime() >= now)
				{
					result = info.getIndex();
					break;
				}
				if (info.getOpenTime() <= now && info.getCloseTime() == 0)
				{
					result = info.getIndex();
					break;
				}
				if (info.getCloseTime() <= now && nextOpen == Long.MAX_VALUE)
				{
					result = info.getIndex();
				}
			}
		}
		return result;
	}
	
	/**
	 * Scans the special times in order and returns the open time of the first entry with this
	 * index, or 0 when the activity is unregistered or no entry matches.
	 */
	public Long getActivityStartTime(int index)
	{
		int activityId = ConfigDatabase.get_DefaultCfg().get_GuildExchangeShopConfig().get_ActivityId();
		ActivityElement activityInfo = elementMaps.get(activityId);
		if (null != activityInfo)
		{
			for (ActivitySpecialTimeInfo timeInfo : activityInfo.getSpecialTimes())
			{
				if (timeInfo.getIndex() == index)
				{
					return timeInfo.getOpenTime();
				}
			}
		}
		return 0L;
	}
	/**
	 * Same lookup as getActivityStartTime but for the close time, so a stored close of 0 and a
	 * missing entry both come back as 0.
	 */
	public Long getActivityEndTime(int index)
	{
		int activityId = ConfigDatabase.get_DefaultCfg().get_GuildExchangeShopConfig().get_ActivityId();
		ActivityElement activityInfo = elementMaps.get(activityId);
		if (null != activityInfo)
		{
			for (ActivitySpecialTimeInfo timeInfo : activityInfo.getSpecialTimes())
			{
				if (timeInfo.getIndex() == index)
				{
					return timeInfo.getCloseTime();
				}
			}
		}
		return 0L;
	}
}
