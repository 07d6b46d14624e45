/*
 * Schedules a DataLogicTimerTask on a new Timer to run first at the time that task reports and
 * then daily, and stores that first run time in MessageManager.
 */
package com.jalrevex.statics.logic;

import com.jalrevex.statics.thread.DataLogicTimerTask;

import java.util.Date;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 每日定时器任务
 */
public class DailyTimerTask {
	
	private static final Logger logger = LoggerFactory.getLogger(DailyTimerTask.class);
	
	private Timer timer;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long PERIOD_DAY = 24 * 60 * 60 * 1000;
	
	public void startDailyTask()
	{
		timer = new Timer();
		DataLogicTimerTask dataLogicTimerTask = new DataLogicTimerTask();
		Date date = dataLogicTimerTask.getTime();
		MessageManager.getInstance().setDate(date);
		logger.debug("the before date: {}", date);
		timer.schedule(dataLogicTimerTask, date, PERIOD_DAY);
	}
}
