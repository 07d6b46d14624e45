// Stand-in for com.jalrevex.scheduler.TaskMetaFactory of the maker's scheduler library (outside library).
package com.jalrevex.scheduler;

public final class TaskMetaFactory
{
	private TaskMetaFactory()
	{
	}

	public static TaskMeta.Builder newTaskMetaBuilder()
	{
		return new TaskMeta.Builder();
	}
}
