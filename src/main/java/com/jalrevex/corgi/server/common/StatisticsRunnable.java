/*
 * Meant for its own thread; an interrupt ends the loop, either at the check or during the sleep.
 */
package com.jalrevex.corgi.server.common;

/**
 * Updates BaseServerData.statistics every BaseServerData.statisticsInterval seconds.
 */
public class StatisticsRunnable implements Runnable
{
	@Override
	public void run()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			if (BaseServerData.statistics != null)
				BaseServerData.statistics.update();
			try
			{
				// The interval is read again on each pass, so a reloaded value applies from the
				// next sleep on.
				Thread.sleep(BaseServerData.statisticsInterval * 1000L);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
