/*
 * Pairs a ConcreteSubject with a time window and a repeat interval. isActive(now) tells a caller
 * whether the observers are due. It never changes lastScheDuleTime, so the caller must call
 * setLastScheDuleTime after firing, or the timer keeps reporting due on every check.
 */
package com.jalrevex.corgi.server.gameserver.task.timer;

import com.jalrevex.corgi.server.gameserver.task.data.ConcreteSubject;
import com.jalrevex.corgi.server.gameserver.task.data.IObserver;

public class TimerSubject
{

	private long startTime;
	private long endTime;
	private long interval;
	private long lastScheDuleTime;
	private ConcreteSubject concreteSubject = new ConcreteSubject();

	public TimerSubject(long startTime, long endTime, long interval, long lastScheDuleTime)
	{
		this.startTime = startTime;
		this.interval = interval;
		// A zero or negative last time is replaced by the current time, so the first firing waits
		// one full interval after construction.
		if (lastScheDuleTime <= 0)
			this.lastScheDuleTime = System.currentTimeMillis();
		else
			this.lastScheDuleTime = lastScheDuleTime;
		this.endTime = endTime;
	}

	/**
	 * Leaves every field zero; with interval 0, isActive is always false until setInterval is
	 * given a positive value.
	 */
	public TimerSubject()
	{

	}

	public void registerObserver(IObserver observer)
	{
		concreteSubject.registerObserver(observer);
	}

	public void notifyObservers()
	{
		concreteSubject.notifyObservers();
	}

	public long getStartTime()
	{
		return startTime;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public long getInterval()
	{
		return interval;
	}

	public void setInterval(long interval)
	{
		this.interval = interval;
	}

	public long getLastScheDuleTime()
	{
		return lastScheDuleTime;
	}

	public void setLastScheDuleTime(long lastScheDuleTime)
	{
		this.lastScheDuleTime = lastScheDuleTime;
	}

	/**
	 * A start or end of 0 means no bound on that side. Example: start 0, end 0, interval 60000,
	 * last 1000: at now 61000 the gap is 60000, which is not greater than the interval, so it is
	 * false; at 61001 it is true.
	 */
	public boolean isActive(long now)
	{
		boolean isActive = false;
		if (((now > startTime) || startTime == 0) && (endTime > now || endTime == 0) && (interval > 0))
		{
			if (now - lastScheDuleTime > interval)
				isActive = true;
		}

		return isActive;
	}
}
