// Stand-in for com.jalrevex.core.threadPool.OrderedThreadPoolExecutor of the maker's thread-pool library (outside library):
// a pool in which tasks of one key run one after another in submission order, tasks of different keys in parallel.
package com.jalrevex.core.threadPool;

import com.jalrevex.core.threadPool.task.Task;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderedThreadPoolExecutor
{
	private static final Logger logger = LoggerFactory.getLogger(OrderedThreadPoolExecutor.class);

	private final ThreadPoolExecutor executor;
	/** waiting tasks of each key that has a task running */
	private final Map<Object, Deque<Task>> waiting = new HashMap<>();

	public OrderedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, String name)
	{
		AtomicInteger threadCount = new AtomicInteger();
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<>(), r ->
		{
			Thread thread = new Thread(r, name + "-" + threadCount.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		});
	}

	public void execute(Task task)
	{
		synchronized (waiting)
		{
			Deque<Task> queue = waiting.get(task.getKey());
			if (queue != null)
			{
				if (task.isUrgency())
				{
					queue.addFirst(task);
				}
				else
				{
					queue.addLast(task);
				}
				return;
			}
			waiting.put(task.getKey(), new ArrayDeque<>());
		}
		executor.execute(() -> runInOrder(task));
	}

	private void runInOrder(Task task)
	{
		Object key = task.getKey();
		while (task != null)
		{
			try
			{
				task.run();
			}
			catch (RuntimeException e)
			{
				logger.error("task of key {} failed", key, e);
			}
			synchronized (waiting)
			{
				task = waiting.get(key).poll();
				if (task == null)
				{
					waiting.remove(key);
				}
			}
		}
	}
}
