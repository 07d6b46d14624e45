/*
 * Runs the periodic cumulative reward pass on the thread that executes this Runnable, calling the
 * manager's sendReward and logging how long each pass took.
 */
package com.jalrevex.corgi.server.gameserver.cumulative.thread;

import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeMgr;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs until interrupted: sends the cumulative rewards, then sleeps two hours before the next round.
 */
public class CumulativeRunnable implements Runnable
{
	private static Logger logger = LoggerFactory.getLogger(CumulativeRunnable.class);

	/**
	 * 2 * 60 * 60 * 1000 = 7,200,000 ms.
	 */
	private static final long TWO_HOUR = 2 * 60 * 60 * 1000;
	
	@Override
	public void run()
	{
		while (true)
		{
			long begin = System.currentTimeMillis();
			logger.info("start to send cumulative reward.");
			try
			{
				CumulativeMgr.getInstance().sendReward();
			}
			catch (Exception e)
			{
				// Any exception from sendReward is logged and swallowed, so one failed pass does
				// not end the loop.
				logger.error(ExceptionUtils.getStackTrace(e));
			}
			logger.info("send cumulative reward end. spent {} ms", System.currentTimeMillis() - begin);

			try
			{
				Thread.sleep(TWO_HOUR);
			}
			catch (InterruptedException e)
			{
				logger.error(ExceptionUtils.getStackTrace(e));
				// The interrupt flag is restored before returning, so the thread's owner can still
				// see it.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
