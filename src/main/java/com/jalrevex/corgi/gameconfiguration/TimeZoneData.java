package com.jalrevex.corgi.gameconfiguration;

/**
 * The area's time zone in whole hours east of UTC, set from the server config at startup.
 */
public class TimeZoneData
{
	private static volatile int timeZone = 8;

	public static int getTimeZone()
	{
		return timeZone;
	}

	public static void setTimezone(int timeZone)
	{
		TimeZoneData.timeZone = timeZone;
	}
}
