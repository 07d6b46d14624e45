package com.jalrevex.corgi.server.gameserver.activity.data;

/**
 * One timer point of an activity: when it fires and the status bits it carries.
 */
public class ActivityTimerStatus
{
	private long timer;
	private int timerStatus;

	public ActivityTimerStatus(long timer, int timerStatus)
	{
		this.timer = timer;
		this.timerStatus = timerStatus;
	}

	public long getTimer()
	{
		return timer;
	}

	public int getTimerStatus()
	{
		return timerStatus;
	}

	public void addTimerStatus(int status)
	{
		this.timerStatus |= status;
	}
}
