// Stand-in for com.jalrevex.scheduler.SchedulerManager of the maker's scheduler library (outside library): holds the one scheduler.
package com.jalrevex.scheduler;

public final class SchedulerManager
{
	private static final Scheduler scheduler = new Scheduler();

	private SchedulerManager()
	{
	}

	public static Scheduler getScheduler()
	{
		return scheduler;
	}
}
