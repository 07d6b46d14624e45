// Stand-in for com.jalrevex.core.threadPool.task.Task of the maker's thread-pool library (outside library):
// a job that runs in order with the other jobs of its key; an urgent one goes before the key's waiting jobs.
package com.jalrevex.core.threadPool.task;

public interface Task extends Runnable
{
	Object getKey();

	boolean isUrgency();
}
