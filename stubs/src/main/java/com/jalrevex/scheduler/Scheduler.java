// Stand-in for the scheduler of the maker's scheduler library (outside library): runs task behaviors
// on one daemon thread after their start delay, again every period.
package com.jalrevex.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;

public class Scheduler
{
	private ScheduledExecutorService executor;

	Scheduler()
	{
	}

	public synchronized void start()
	{
		if (executor == null)
		{
			executor = Executors.newSingleThreadScheduledExecutor(r ->
			{
				Thread thread = new Thread(r, "Scheduler");
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	public synchronized TaskKey addTask(TaskMeta meta)
	{
		if (executor == null)
		{
			throw new IllegalStateException("scheduler not started");
		}
		TaskKey key = new TaskKey();
		TaskExecutionContext context = new TaskExecutionContext();
		Runnable run = () ->
		{
			try
			{
				meta.behavior.doBehavior(context);
			}
			catch (RuntimeException e)
			{
				LoggerFactory.getLogger(Scheduler.class).error("task failed", e);
			}
		};
		if (meta.periodMillis > 0)
		{
			key.future = executor.scheduleAtFixedRate(run, meta.startDelayMillis, meta.periodMillis, TimeUnit.MILLISECONDS);
		}
		else
		{
			key.future = executor.schedule(run, meta.startDelayMillis, TimeUnit.MILLISECONDS);
		}
		return key;
	}

	public void removeTask(TaskKey key)
	{
		if (key != null && key.future != null)
		{
			key.future.cancel(false);
		}
	}
}
