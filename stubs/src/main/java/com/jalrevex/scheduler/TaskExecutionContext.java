// Stand-in for com.jalrevex.scheduler.TaskExecutionContext of the maker's scheduler library (outside library):
// what a behavior is handed on each run (the callers read nothing from it).
package com.jalrevex.scheduler;

public class TaskExecutionContext
{
	TaskExecutionContext()
	{
	}
}
