// Stand-in for com.jalrevex.scheduler.TaskMeta of the maker's scheduler library (outside library):
// start delay, repeat period (0 runs once) and behavior of a task.
package com.jalrevex.scheduler;

import com.jalrevex.scheduler.time.TimeUnit;

public class TaskMeta
{
	final long startDelayMillis;
	final long periodMillis;
	final TaskBehavior behavior;

	private TaskMeta(Builder builder)
	{
		startDelayMillis = builder.startDelayMillis;
		periodMillis = builder.periodMillis;
		behavior = builder.behavior;
	}

	public static class Builder
	{
		private long startDelayMillis;
		private long periodMillis;
		private TaskBehavior behavior;

		public Builder setStartDelay(int delay, TimeUnit unit)
		{
			startDelayMillis = unit.toMillis(delay);
			return this;
		}

		public Builder setScheduleMode(int period, TimeUnit unit)
		{
			periodMillis = unit.toMillis(period);
			return this;
		}

		public Builder setBehavior(TaskBehavior behavior)
		{
			this.behavior = behavior;
			return this;
		}

		public TaskMeta build()
		{
			return new TaskMeta(this);
		}
	}
}
