/*
 * Polls config.properties on a Timer thread every ten seconds. When the file's modification time
 * differs from the last one seen, it reads the configuration again through MessageManager and
 * pushes it out with RequestDataSender. lastModified is set once by initMonitor and afterwards
 * only by the timer thread.
 */
package com.jalrevex.statics.logic;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.net.netty3.send.RequestDataSender;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches config.properties; when it changes, sends the new configuration to every game server
 * that has asked for it.
 */
public class MonitorConfig
{
	private static final Logger logger = LoggerFactory.getLogger(MonitorConfig.class);

	/**
	 * Used as both the first delay and the interval, in milliseconds.
	 */
	private static final long PERIOD = 10000;

	private File file = new File(".." + File.separator + "config" + File.separator + "config.properties");

	private long lastModified;

	public void initMonitor()
	{
		// Taken before scheduling, so the file as it stands now is not sent at the first check.
		lastModified = file.lastModified();
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					long modified = file.lastModified();
					// Any difference counts, including a time that goes backwards.
					// File.lastModified gives 0 for a missing file, so deleting the file or
					// creating it again also triggers a send.
					if (modified != lastModified)
					{
						// Updated before sending, so a send that throws is not retried on the next
						// tick.
						lastModified = modified;
						HashMap<String, Object> msg = new HashMap<String, Object>();
						msg.put("data", MessageManager.getInstance().getConfigProertiesData(null));
						RequestDataSender.getInstance().sendConfigDatas(msg, BaseData.DataType.CONFIGDATA.getName());
					}
				}
				catch (Exception e)
				{
					// Catching here keeps the Timer thread alive, because an uncaught exception in
					// a TimerTask ends the timer.
					logger.error(ExceptionUtils.getStackTrace(e));
				}
			}
		}, PERIOD, PERIOD);
	}
}
