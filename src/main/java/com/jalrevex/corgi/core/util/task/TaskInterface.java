/*
 * A no-argument callback that TaskUtil wraps into pool tasks or zdb procedures.
 */
package com.jalrevex.corgi.core.util.task;

/**
* 提供一个简单的Runnable接口，用来封装Task
*/
public interface TaskInterface
{
	void run();
}
