package com.jalrevex.corgi.server.common;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs execute() again and again with interval milliseconds between runs; an exception from one
 * run is logged and the loop goes on.
 */
public abstract class LoopRunnable implements Runnable
{
	private static final Logger logger = LoggerFactory.getLogger(LoopRunnable.class);

	private final long interval;

	public LoopRunnable(long interval)
	{
		this.interval = interval;
	}

	public abstract void execute();

	@Override
	public void run()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				execute();
			}
			catch (Exception e)
			{
				logger.error("{}\n{}", getClass().getName(), ExceptionUtils.getStackTrace(e));
			}
			try
			{
				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
