/*
 * Base class for work due at a set time: subclasses supply ServiceTask, and Before/After order two
 * tasks by earlier serviceTime, then higher priority, then lower taskCount (the submission number
 * TaskScheduleService assigns).
 */
package com.jalrevex.corgi.core.net.task;

/**
 * @brief 定时任务基类
 */
public abstract class ScheduledTask
{
	public long serviceTime = 0;
	
	public ScheduledTask(long _serviceTime)
	{
		this.serviceTime = _serviceTime;
	}

	abstract public void ServiceTask(); 
	
	public int taskCount = 0;
	public int priority = 0;
	/**
	 * Bucket the task is filed in, or -1 when it is not queued.
	 */
	public int heapIndex = -1;
	
	public final boolean Before(ScheduledTask _task)
	{
		if (serviceTime == _task.serviceTime)
		{
			if (priority == _task.priority)
			{
				return taskCount < _task.taskCount;
			}

			return priority > _task.priority;
		}

		return serviceTime < _task.serviceTime;
	}

	public final boolean After(ScheduledTask _task)
	{
		if (serviceTime == _task.serviceTime)
		{
			if (priority == _task.priority)
			{
				return taskCount > _task.taskCount;
			}

			return priority < _task.priority;
		}

		return serviceTime > _task.serviceTime;
	}

	
}
