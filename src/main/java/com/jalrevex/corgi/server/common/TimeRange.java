/*
 * Wraps a Calendar for reading the year and the 1-based month; refreshServerTime packs the current
 * local date into one int.
 */
package com.jalrevex.corgi.server.common;

import java.util.Calendar;

public class TimeRange
{
	private final Calendar calendar;

	public TimeRange(Calendar calendar)
	{
		this.calendar = calendar;
	}

	public int getYear()
	{
		return calendar.get(Calendar.YEAR);
	}

	// 1..12
	public int getMonth()
	{
		return calendar.get(Calendar.MONTH) + 1;
	}

	// 当前日期, 形如 20160315
	public static int refreshServerTime()
	{
		TimeRange now = new TimeRange(Calendar.getInstance());
		// year * 10000 + month * 100 + day keeps the parts in separate digits, so the values order
		// like the dates.
		return now.getYear() * 10000 + now.getMonth() * 100 + now.calendar.get(Calendar.DAY_OF_MONTH);
	}
}
