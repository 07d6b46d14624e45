package com.jalrevex.statics.thread;

import com.jalrevex.statics.logic.MessageManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Closes a statistics day: saves the day's totals under its date, clears them and moves the
 * date on to the next day.
 */
public class DataLogicTimerTask extends TimerTask
{
	private static final Logger logger = LoggerFactory.getLogger(DataLogicTimerTask.class);

	private static final long PERIOD_DAY = 24 * 60 * 60 * 1000;

	@Override
	public void run()
	{
		try
		{
			MessageManager.getInstance().saveDataToDbAndClearData();
			MessageManager.getInstance().setDate(new Date(MessageManager.getInstance().getDate().getTime() + PERIOD_DAY));
		}
		catch (Exception e)
		{
			logger.error(ExceptionUtils.getStackTrace(e));
		}
	}

	/**
	 * The end of the current day (23:59:59), or of the next day once that moment has passed.
	 */
	public Date getTime()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		if (!calendar.getTime().after(new Date()))
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return calendar.getTime();
	}
}
