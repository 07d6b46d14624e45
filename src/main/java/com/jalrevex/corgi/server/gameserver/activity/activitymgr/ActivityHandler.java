package com.jalrevex.corgi.server.gameserver.activity.activitymgr;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.activity.data.ActivityTimerStatus;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Base of the activity handlers. An activity registers its configured open periods; each period
 * gets its timer points, and the environment's timer calls handleActivity at each of them. Status
 * bit 1 marks an opening, bit 2 a closing, bit 4 a refresh.
 */
public abstract class ActivityHandler
{
	private int activityType;

	protected Map<Integer, ActivityElement> elementMaps = new ConcurrentHashMap<Integer, ActivityElement>();

	public ActivityHandler(int activityType)
	{
		this.activityType = activityType;
	}

	public int getActivityType()
	{
		return activityType;
	}

	public abstract boolean start(ActivityEnviroment activityEnv);

	public abstract boolean isActivityActivate(int activityId, PlayerNode playerNode);

	public void handleConfigRefresh(ConfigDatabase newCfg, ActivityEnviroment activityEnv)
	{
	}

	/**
	 * Called at each timer point. Returns false when the activity is no longer registered with the
	 * period the timer was made for, so a timer left from an older config does nothing.
	 */
	public boolean handleActivity(int activityID, long openTime, long closeTime, int specialIndex, int timerStatus, int timerIndex, int playerId,
			boolean startOnce)
	{
		ActivityElement element = elementMaps.get(activityID);
		if (element == null)
		{
			return false;
		}
		for (ActivitySpecialTimeInfo info : element.getSpecialTimes())
		{
			if (info.getIndex() == specialIndex)
			{
				return info.getOpenTime() == openTime && info.getCloseTime() == closeTime;
			}
		}
		return false;
	}

	/**
	 * True when the activity is registered and one of its periods holds the current time.
	 */
	public boolean checkIsStart(int activityId, PlayerNode playerNode)
	{
		ActivityElement element = elementMaps.get(activityId);
		return element != null && element.getSpecialTimeByTime(System.currentTimeMillis()) != null;
	}

	protected long parseOpenTime(ActivityConfig.ActivitySpecialTime specialTime)
	{
		return ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), specialTime.get_openTime());
	}

	protected long parseCloseTime(ActivityConfig.ActivitySpecialTime specialTime)
	{
		return ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), specialTime.get_closeTime());
	}

	/**
	 * By default a period has two timer points: its opening and its closing.
	 */
	protected ConcurrentLinkedDeque<ActivityTimerStatus> calcTimeListFromTimeCell(ActivityConfig.ActivitySpecialTime specialTime)
	{
		long openTime = parseOpenTime(specialTime);
		long endTime = parseCloseTime(specialTime);
		ConcurrentLinkedDeque<ActivityTimerStatus> timerList = new ConcurrentLinkedDeque<ActivityTimerStatus>();
		timerList.add(new ActivityTimerStatus(openTime, 805306369));
		timerList.add(new ActivityTimerStatus(endTime, 805306370));
		return timerList;
	}

	/**
	 * Registers the activity's periods and schedules their timer points that lie ahead. A period
	 * already open gets one start call at once.
	 */
	protected void registerActivity(ActivityEnviroment activityEnv, ActivityConfig.Activity activityConfig)
	{
		if (activityConfig == null)
		{
			return;
		}
		final int activityId = activityConfig.get_id();
		ActivityElement element = new ActivityElement(activityId);
		for (int i = 0; i < activityConfig.Get_specialTimesCount(); i++)
		{
			ActivityConfig.ActivitySpecialTime specialTime = activityConfig.Get_specialTimesByIndex(i);
			ConcurrentLinkedDeque<ActivityTimerStatus> timerList = calcTimeListFromTimeCell(specialTime);
			element.getSpecialTimes().add(new ActivitySpecialTimeInfo(i + 1, parseOpenTime(specialTime), parseCloseTime(specialTime), timerList));
		}
		activityEnv.cancel(activityId);
		elementMaps.put(activityId, element);

		long now = System.currentTimeMillis();
		for (final ActivitySpecialTimeInfo info : element.getSpecialTimes())
		{
			if (info.getOpenTime() <= now && (now < info.getCloseTime() || info.getCloseTime() == 0))
			{
				handleActivity(activityId, info.getOpenTime(), info.getCloseTime(), info.getIndex(), 805306369, 0, 0, true);
			}
			int timerIndex = 0;
			for (final ActivityTimerStatus timer : info.getTimerList())
			{
				final int index = timerIndex++;
				if (timer.getTimer() <= now)
				{
					continue;
				}
				activityEnv.schedule(activityId, timer.getTimer(), new Runnable()
				{
					@Override
					public void run()
					{
						handleActivity(activityId, info.getOpenTime(), info.getCloseTime(), info.getIndex(), timer.getTimerStatus(), index, 0, false);
					}
				});
			}
		}
	}

	/**
	 * Registers the activity again when its periods differ from the registered ones.
	 */
	protected void checkActivityTimeChanged(ActivityEnviroment activityEnv, ActivityConfig.Activity activityConfig)
	{
		if (activityConfig == null)
		{
			return;
		}
		ActivityElement element = elementMaps.get(activityConfig.get_id());
		if (element != null && element.getSpecialTimes().size() == activityConfig.Get_specialTimesCount())
		{
			boolean changed = false;
			for (int i = 0; i < activityConfig.Get_specialTimesCount(); i++)
			{
				ActivityConfig.ActivitySpecialTime specialTime = activityConfig.Get_specialTimesByIndex(i);
				ActivitySpecialTimeInfo info = element.getSpecialTimes().get(i);
				if (info.getOpenTime() != parseOpenTime(specialTime) || info.getCloseTime() != parseCloseTime(specialTime))
				{
					changed = true;
					break;
				}
			}
			if (!changed)
			{
				return;
			}
		}
		registerActivity(activityEnv, activityConfig);
	}
}
