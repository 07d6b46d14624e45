package com.jalrevex.corgi.server.gameserver.activity.activitymgr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * What the activity handlers run in: the timer that fires their timer points, with the pending
 * timers kept per activity id so that a config change can drop them.
 */
public class ActivityEnviroment
{
	private ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
	private Map<Integer, List<ScheduledFuture<?>>> activityTimers = new ConcurrentHashMap<Integer, List<ScheduledFuture<?>>>();

	public void schedule(int activityId, long time, Runnable task)
	{
		long delay = Math.max(0, time - System.currentTimeMillis());
		ScheduledFuture<?> future = timer.schedule(task, delay, TimeUnit.MILLISECONDS);
		List<ScheduledFuture<?>> futures = activityTimers.get(activityId);
		if (futures == null)
		{
			futures = new ArrayList<ScheduledFuture<?>>();
			activityTimers.put(activityId, futures);
		}
		futures.add(future);
	}

	public void cancel(int activityId)
	{
		List<ScheduledFuture<?>> futures = activityTimers.remove(activityId);
		if (futures == null)
		{
			return;
		}
		for (ScheduledFuture<?> future : futures)
		{
			future.cancel(false);
		}
	}
}
