/*
 * Holds a single long, lastGetTime, with a plain getter and setter; it starts at zero.
 */
package com.jalrevex.corgi.server.gameserver.activity.fixtime.data;

public class PlayerFixedTimeActivityData
{
	private long lastGetTime;

	public long getLastGetTime()
	{
		return lastGetTime;
	}

	public void setLastGetTime(long lastGetTime)
	{
		this.lastGetTime = lastGetTime;
	}
}
