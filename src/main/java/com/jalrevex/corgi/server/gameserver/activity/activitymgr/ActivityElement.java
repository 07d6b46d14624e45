package com.jalrevex.corgi.server.gameserver.activity.activitymgr;

import java.util.ArrayList;
import java.util.List;

/**
 * A registered activity and its open periods, in config order.
 */
public class ActivityElement
{
	private int activityId;
	private List<ActivitySpecialTimeInfo> specialTimes = new ArrayList<ActivitySpecialTimeInfo>();

	public ActivityElement(int activityId)
	{
		this.activityId = activityId;
	}

	public int getActivityId()
	{
		return activityId;
	}

	public List<ActivitySpecialTimeInfo> getSpecialTimes()
	{
		return specialTimes;
	}

	/**
	 * The first period that holds time, or null.
	 */
	public ActivitySpecialTimeInfo getSpecialTimeByTime(long time)
	{
		for (ActivitySpecialTimeInfo info : specialTimes)
		{
			if (info.getOpenTime() <= time && (time <= info.getCloseTime() || info.getCloseTime() == 0))
			{
				return info;
			}
		}
		return null;
	}
}
