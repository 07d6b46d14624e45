// Stand-in for com.jalrevex.scheduler.TaskBehavior of the maker's scheduler library (outside library): the work of a scheduled task.
package com.jalrevex.scheduler;

@FunctionalInterface
public interface TaskBehavior
{
	void doBehavior(TaskExecutionContext context);
}
