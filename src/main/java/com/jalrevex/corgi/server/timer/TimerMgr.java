/*
 * Singleton timer thread that runs registered handlers on a thread pool. reigsterTimer moves a
 * past start time forward by whole periods, wraps it in a TimerInfo and keeps timerLists sorted by
 * targetTime. Once started, run wakes about once a second and removes every due timer from the
 * head of the list. It reschedules repeating timers by one period unless their end time would be
 * passed. Then, after leaving the list lock, it submits each collected handler to the pool.
 */
package com.jalrevex.corgi.server.timer;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimerMgr extends Thread
{

	private static final Logger logger = LoggerFactory.getLogger(TimerMgr.class);

	/**
	 * The list is synchronized for single calls only; iteration needs an explicit lock on the
	 * list, which run and unRegisterTimer take.
	 */
	private List<TimerInfo>			timerLists		= Collections.synchronizedList(new ArrayList<TimerInfo>());
	/**
	 * The pool keeps 10 threads and queues up to 500 tasks before growing toward 200. Once both
	 * are full, execute throws RejectedExecutionException.
	 */
	private ThreadPoolExecutor		threadPool		= new ThreadPoolExecutor(10, 200, 120, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(500));
	private Comparator<TimerInfo>	comparator		= new ComparatorTimeInfo();

	private static final TimerMgr	timerMgr			= new TimerMgr();
	/**
	 * Target length of one scheduler pass in milliseconds.
	 */
	private static final int		THREAD_LOOP_INTERVAL = 1000; // (millisecond)

	public static TimerMgr getTimerMgr()
	{
		return timerMgr;
	}

	// time 首次触发时间, timerInterval 周期类型, endTime 结束时间; 返回 timerID, 排序后加入定时器列表
	public int reigsterTimer(long time, int timerInterval, long endTime, TimerHandler handler)
	{
		long newTime = time;
		long interval = 0;

		// Each step adds the length of one period measured from the current moment, not from
		// newTime.
		while (newTime < System.currentTimeMillis())
		{
			interval = calcNextLoop(timerInterval);

			logger.debug("registerTimer time {} is before now {} cale interval {}",time, System.currentTimeMillis(), interval);

			if(interval <= 0)
				return -1;

			newTime += interval;

			logger.debug("registerTimer time {} is before now {} then cale next loop {}",time, System.currentTimeMillis(), newTime);
		}

		int timerID = 0;
		List<TimerInfo> tempAddTimerInfo = new ArrayList<>();
		// This lock on the manager orders the TimerInfo counter increment among concurrent
		// registrations.
		synchronized (this)
		{
			TimerInfo timer = new TimerInfo(newTime, endTime, timerInterval, handler);
			timerID = AddTimerElement(timer, tempAddTimerInfo);
		}
		timerLists.addAll(tempAddTimerInfo);

		// Sorting after every add is required, because run stops scanning at the first timer that
		// is not yet due.
		Collections.sort(timerLists, getComparator());

		return timerID;
	}

	public void unRegisterTimer(int timerID, TimerHandler handler)
	{
		logger.debug("unRegisterTimer timerID = {}",timerID);

		// Only the first timer with a matching ID is removed; an unknown ID changes nothing.
		synchronized (timerLists)
		{
			for (Iterator<TimerInfo> iterInfo = timerLists.iterator(); iterInfo.hasNext();)
			{
				TimerInfo info = iterInfo.next();
				if (info.getTimerID() == timerID)
				{
					iterInfo.remove();
					break;
				}
			}
		}
	}

	@Override
	public void run()
	{
		while (true)
		{
			long curTime = System.currentTimeMillis();

			List<TimerInfo.TimerHandleInfo> tmpLists = new LinkedList<TimerInfo.TimerHandleInfo>();
			List<TimerInfo> tempAddTimeInfo = new ArrayList<>();
			synchronized (timerLists)
			{
				Iterator<TimerInfo> iter = timerLists.iterator();
				while (iter.hasNext())
				{
					TimerInfo info = iter.next();
					// Because the list is sorted in ascending order, every later timer is also not
					// due, so the scan ends here.
					if (info.targetTime > curTime)
					{
						break;
					}
					// Handlers are only collected here and run after the lock is released, so slow
					// handlers never hold up registration.
					tmpLists.addAll(info.handlersList);
					iter.remove();

					// For example, a daily timer that fires at 09:00 is moved to 09:00 the next
					// day. If a positive endTime falls before that, the timer is simply not
					// re-added and so ends. An endTime of 0 or less means the timer has no end.
					long interval = calcNextLoop(info.timerInterval);
					if (interval > 0)
					{
						long newTargetTime = interval + info.targetTime;
						if (info.endTime > 0 && info.endTime < newTargetTime)
							continue;

						info.targetTime = newTargetTime;
						AddTimerElement(info, tempAddTimeInfo);
					}
				}

				// Rescheduled timers are added only after iteration, because adding to the list
				// during iteration would break the iterator.
				timerLists.addAll(tempAddTimeInfo);
				Collections.sort(timerLists, getComparator());
			}

			// A rejected task is logged and not retried; that firing is lost.
			for (int i = 0; i < tmpLists.size(); i++)
			{
				TimerInfo.TimerHandleInfo info = tmpLists.get(i);
				try
				{
					threadPool.execute(new TimeThreadActer(info.handler, info.timerID));
				}
				catch (RejectedExecutionException e)
				{
					logger.error("timer {} execution rejected: {}", info.timerID, ExceptionUtils.getStackTrace(e));
				}
			}

			// The sleep makes up for the pass's own duration: a 300 ms pass sleeps 700 ms, and a
			// pass of 1000 ms or more does not sleep.
			long newTime = System.currentTimeMillis();
			long interval = newTime - curTime;

			try
			{
				if(interval >= THREAD_LOOP_INTERVAL)
					interval = 0;
				else
					interval = THREAD_LOOP_INTERVAL - interval;

				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
				logger.error(ExceptionUtils.getStackTrace(e));
				Thread.currentThread().interrupt();
				return;
			}

		}

	}

	private TimerMgr()
	{

	}

	// 只加入临时列表，由调用方合并到 timerLists
	private int AddTimerElement(TimerInfo info, List<TimerInfo> list)
	{
		// Returns the ID so reigsterTimer can hand it to its caller.
		list.add(info);
		return info.getTimerID();
	}
	/**
	 * Measures one period starting from now in the configured game time zone, where 3 is a month,
	 * 4 a day and 8 a week; any other type gives 0, meaning no repeat. The calendar handles uneven
	 * lengths: a day across a daylight-saving spring change is 82,800,000 ms, and a month from 31
	 * January ends on the last day of February.
	 */
	private long calcNextLoop(int interval)
	{
		// 获得timezone区域的时间
		Calendar nowCalendar = Calendar.getInstance();
		TimeZone tz = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(TimeZoneData.getTimeZone()));
		nowCalendar.setTimeZone(tz);
		Calendar bakCalendar = Calendar.getInstance();
		bakCalendar.setTimeZone(tz);

		switch (interval)
		{
			case 3: // 每月
				nowCalendar.add(Calendar.MONTH, 1);
				break;
			case 4: // 每天
				nowCalendar.add(Calendar.DAY_OF_YEAR, 1);
				break;
			case 8: // 每周
				nowCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				break;
			default:
				// 其他周期类型不循环触发
				return 0;
		}

		// Both calendars are read at almost the same instant, so the difference is the period
		// length plus the tiny gap between the two getInstance calls.
		return nowCalendar.getTimeInMillis() - bakCalendar.getTimeInMillis();
	}

	public Comparator<TimerInfo> getComparator()
	{
		return comparator;
	}

	/**
	 * The early break in run relies on ascending targetTime order, so a replacement comparator
	 * must keep due timers first.
	 */
	public void setComparator(Comparator<TimerInfo> comparator)
	{
		this.comparator = comparator;
	}

	/**
	 * Orders by targetTime ascending; ties compare equal, and because Collections.sort is stable,
	 * timers due at the same time keep their insertion order.
	 */
	class ComparatorTimeInfo implements Comparator<TimerInfo>
	{

		@Override
		public int compare(TimerInfo o1, TimerInfo o2)
		{
			if (o1.targetTime < o2.targetTime)
				return -1;
			else if (o1.targetTime > o2.targetTime)
				return 1;
			else
				return 0;
		}
	}

}
