/*
 * Runs timed tasks from one singleton thread over a wheel of 350 buckets, each covering one
 * granularity step (1000 ms once init has run). submitTask rounds a task's time to a step, pushes
 * it at least one step past the last pass, and files it in bucket (serviceTime / granularity) mod
 * 350. run wakes every step and service drains each bucket passed since the previous pass, handing
 * tasks to a thread pool. init must run before submitTask or start, because it creates the buckets
 * and the executor. The buckets and lastServiceTime are guarded by the instance lock.
 */
package com.jalrevex.corgi.core.net.task;

import com.jalrevex.core.threadPool.OrderedThreadPoolExecutor;
import com.jalrevex.core.threadPool.task.Task;
import com.jalrevex.core.timer.TimeUtils;

import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @brief 任务管理器
 */
public class TaskScheduleService extends Thread
{

	private static final Logger logger = LoggerFactory.getLogger(TaskScheduleService.class);
	private static final TaskScheduleService instance = new TaskScheduleService();
	private int granularity;
	private int totalTaskCount;
	private long lastServiceTime;

	private ConcurrentLinkedDeque<ScheduledTask>[] priorityCache;
	private static final int MAX_PRIORITY_CACHE = 350;
	private OrderedThreadPoolExecutor executor;
	
	private TaskScheduleService()
	{
	}

	public static TaskScheduleService getInstance()
	{
		return instance;
	}

	/**
	 * @brief 初始化任务管理器
	 */
	public void init()
	{
		granularity = 1000;
		lastServiceTime = getLogicalMillis();
		priorityCache = new ConcurrentLinkedDeque[MAX_PRIORITY_CACHE];
		for (int i = 0;i < priorityCache.length; i++)
		{
			priorityCache[i] = new ConcurrentLinkedDeque<ScheduledTask>();
		}
		int core = 1;
		executor = new OrderedThreadPoolExecutor(core, core * 5, 5, TimeUnit.MINUTES, "TaskScheduleService");
	}

	/**
	 * @brief 加入一个任务
	 */

	public synchronized void submitTask(ScheduledTask _task)
	{
		if(_task == null)
			return;
		
		_task.serviceTime = roundToGranularity(_task.serviceTime);
		// A task due at or before the last pass would land in an already drained bucket, so it
		// moves one step ahead: lastServiceTime 10_400 rounds to 10_000, then becomes 11_000.
		if (_task.serviceTime <= lastServiceTime)
		{
			_task.serviceTime = roundToGranularity(lastServiceTime);
			_task.serviceTime += granularity;
		}
		// Numbers submissions so equal time and priority fall back to submission order.
		_task.taskCount = ++totalTaskCount;
		// Steps ahead of the last pass; e.g. last 10_400 and due 12_300 (rounded 12_000) gives 12
		// - 10 = 2, so bucket 12. Tasks 350 or more steps ahead are logged and not queued.
		int cacheIndex = (int) (_task.serviceTime / granularity - lastServiceTime / granularity);
		if (cacheIndex < MAX_PRIORITY_CACHE)
		{
			cacheIndex = (int) (_task.serviceTime / granularity % MAX_PRIORITY_CACHE);
			_task.heapIndex = cacheIndex;
			priorityCache[cacheIndex].addLast(_task);
		}
		else
		{
			logger.error("the task has too long time");
		}
	}

	public synchronized void removeTask(ScheduledTask _task)
	{

		if(_task == null)
			return ;
		
		// Negative means the task was never filed, was already removed, or was already polled by
		// service.
		if (_task.heapIndex < 0)
			return;

		int cache_idx = _task.heapIndex;

		if(priorityCache[cache_idx].size() != 0)
		{
			priorityCache[cache_idx].remove(_task);
		}
		_task.heapIndex = -1;
	}

	/**
	 * @brief 线程管理器子线程操作
	 */
	public void run()
	{

		while (true) 
		{
			try
			{
				long currentTime = getLogicalMillis();
				service(currentTime);
				// The interrupt flag is restored and the thread ends.
				Thread.sleep(granularity);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private synchronized void service(long _currentTime)
	{
		// If the logical clock goes backwards, nothing runs and lastServiceTime is kept.
		if (_currentTime < lastServiceTime)
			return;
		long lastService = lastServiceTime;
		lastServiceTime = _currentTime;
		// E.g. last pass 10_400 and now 13_100 drains buckets 11, 12 and 13; the cap stops a long
		// gap from sweeping any bucket twice.
		int list_count = (int) (_currentTime / granularity - lastService / granularity);
		list_count = Math.min(list_count, MAX_PRIORITY_CACHE);
		for(int i = 0;i<list_count;i++)
		{
			int cache_idx = (int)((lastService/granularity + i + 1) % MAX_PRIORITY_CACHE);
			while (priorityCache[cache_idx].size() != 0)
			{
				try
				{
					ScheduledTask task = priorityCache[cache_idx].poll();
					
					if(task != null)
					{
						// Cleared so a later removeTask on this task does nothing.
						task.heapIndex = -1;
						executeTask(task);
					}
				} 
				catch (RuntimeException ex)
				{
					logger.error(ex.getMessage(), ex);
				}
			}
		}
	}

	private void executeTask(final ScheduledTask task)
	{
		if (task == null)
		{
			return;
		}
		executor.execute(new Task()
		{
			@Override
			public Object getKey()
			{
				return "TaskScheduleService";
			}

			@Override
			public boolean isUrgency()
			{
				return false;
			}

			@Override
			public void run()
			{
				try
				{
					task.ServiceTask();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	private long getLogicalMillis()
	{
		return TimeUtils.getInstance().GetLogicalMillis();
	}

	private long roundToGranularity(long _time)
	{
		// Rounds to the nearest step with halves going up: 1499 becomes 1000 and 1500 becomes
		// 2000.
		if (granularity > 1)
			return (_time + granularity / 2) / granularity * granularity;

		return _time;
	}
}
