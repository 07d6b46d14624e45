package com.jalrevex.corgi.server.gameserver.activity.activitymgr;

import com.jalrevex.corgi.server.gameserver.activity.data.ActivityTimerStatus;

import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * One open period of an activity: its number among the activity's special times (counted from 1;
 * the mysteryer takes 0 for none), its open and close times (a close time of 0 leaves it
 * open-ended) and its timer points.
 */
public class ActivitySpecialTimeInfo
{
	private int index;
	private long openTime;
	private long closeTime;
	private ConcurrentLinkedDeque<ActivityTimerStatus> timerList;

	public ActivitySpecialTimeInfo(int index, long openTime, long closeTime, ConcurrentLinkedDeque<ActivityTimerStatus> timerList)
	{
		this.index = index;
		this.openTime = openTime;
		this.closeTime = closeTime;
		this.timerList = timerList;
	}

	public int getIndex()
	{
		return index;
	}

	public long getOpenTime()
	{
		return openTime;
	}

	public long getCloseTime()
	{
		return closeTime;
	}

	public ConcurrentLinkedDeque<ActivityTimerStatus> getTimerList()
	{
		return timerList;
	}
}
