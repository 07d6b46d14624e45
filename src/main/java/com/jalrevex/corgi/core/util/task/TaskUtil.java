/*
 * Wraps callbacks into Task objects run on the message initializer's before-executor under a
 * caller-given serial key. With no initializer, addSerialTask parks tasks in a static list that
 * tests read and empty. enableZdb runs a callback inside a zdb Procedure, and serialize turns a
 * TaskBehavior into one that queues its work the same way.
 */
package com.jalrevex.corgi.core.util.task;

import com.jalrevex.core.threadPool.task.Task;
import com.jalrevex.corgi.core.net.handler.AbstractMessageInitializer;
import com.jalrevex.corgi.core.session.ConnectionManager;
import com.jalrevex.scheduler.TaskBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import limax.zdb.Procedure;

/**
* 提供了一些对Task的封装
*/
public class TaskUtil
{
	private TaskUtil()
	{
	}

	// 测试的场景下，msgInitializer=null，addSerialTask实际不会启动任务，而是将其放到这里
	private static final List<Task> testTasks = new ArrayList<>();
	/**
	 * A view over the same list, so it shows later adds and clears.
	 */
	private static final List<Task> readOnlyTestTasks = Collections.unmodifiableList(testTasks);

	// 获得尚未执行的测试任务
	public static List<Task> getTestTasks()
	{
		return readOnlyTestTasks;
	}

	// 清除所有的测试任务
	public static void clearTestTasks()
	{
		testTasks.clear();
	}

	/**
	 * @param serialKey
	 *            当serialKey相同时，称为同一个任务队列，此同一个队列内的任务按照提交顺序执行
	 */
	public static void addSerialTask(TaskInterface taskInterface, Object serialKey)
	{
		Task task = new Task()
		{
			@Override
			public Object getKey()
			{
				return serialKey;
			}

			@Override
			public boolean isUrgency()
			{
				return false;
			}

			@Override
			public void run()
			{
				taskInterface.run();
			}
		};

		AbstractMessageInitializer msgInitializer = ConnectionManager.getInstance().getMsgInitializer();
		if (msgInitializer != null)
		{
			msgInitializer.getBeforeExecutor().execute(task);
		}
		else
		{
			// 只有在测试情况下才会为null；这种情况下将所有的任务静置。
			testTasks.add(task);
		}
	}

	public static TaskInterface enableZdb(TaskInterface taskInterface)
	{
		return () ->
		{
			Procedure.call(() ->
			{
				taskInterface.run();
				return true;
			});
		};
	}

	// 将TaskBehavior包装为按serialKey串行执行的任务。请使用addSerialTask来添加可串行的任务
	public static TaskBehavior serialize(TaskBehavior behavior, Object serialKey)
	{
		// The returned behavior does not do the work itself; each call queues a task that does,
		// and an initializer must exist by then.
		return context ->
		{
			ConnectionManager.getInstance().getMsgInitializer().getBeforeExecutor().execute(new Task()
			{
				@Override
				public Object getKey()
				{
					return serialKey;
				}

				@Override
				public boolean isUrgency()
				{
					return false;
				}

				@Override
				public void run()
				{
					behavior.doBehavior(context);
				}
			});
		};
	}
}
