/*
 * Process-wide area id and area start time in milliseconds, both zero until set; volatile, so a
 * value set on one thread is seen on the others.
 */
package com.jalrevex.corgi.gameconfiguration;

public class AreaData
{
	private static volatile int areaId = 0;
	private static volatile long areaStartTimeMS = 0;

	public static int getAreaId()
	{
		return areaId;
	}

	public static void setAreaId(int areaId)
	{
		AreaData.areaId = areaId;
	}

	public static long getAreaStartTimeMS()
	{
		return areaStartTimeMS;
	}

	public static void setAreaStartTimeMS(long areaStartTimeMS)
	{
		AreaData.areaStartTimeMS = areaStartTimeMS;
	}
}
