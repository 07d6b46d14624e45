// Stand-in for com.jalrevex.scheduler.TaskKey of the maker's scheduler library (outside library): the handle of a scheduled task.
package com.jalrevex.scheduler;

import java.util.concurrent.ScheduledFuture;

public class TaskKey
{
	volatile ScheduledFuture<?> future;
}
