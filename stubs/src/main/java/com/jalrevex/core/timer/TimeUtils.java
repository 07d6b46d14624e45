// Stand-in for com.jalrevex.core.timer.TimeUtils of the maker's timer library (outside library): the logical clock is the system clock.
package com.jalrevex.core.timer;

public final class TimeUtils
{
	private static final TimeUtils instance = new TimeUtils();

	private TimeUtils()
	{
	}

	public static TimeUtils getInstance()
	{
		return instance;
	}

	public long GetLogicalMillis()
	{
		return System.currentTimeMillis();
	}
}
