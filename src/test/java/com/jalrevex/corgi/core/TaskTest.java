/*
 * Checks that TaskScheduleService runs a submitted task no earlier than its service time and never
 * runs a task removed before its time. Also checks that TaskUtil runs a serial task wrapped by
 * enableZdb inside a ZDB procedure, using TestSupport.inProcedure to read the stack.
 */
package com.jalrevex.corgi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.core.threadPool.OrderedThreadPoolExecutor;
import com.jalrevex.corgi.core.net.handler.AbstractMessageInitializer;
import com.jalrevex.corgi.core.net.task.ScheduledTask;
import com.jalrevex.corgi.core.net.task.TaskScheduleService;
import com.jalrevex.corgi.core.session.ConnectionManager;
import com.jalrevex.corgi.core.util.task.TaskUtil;

import io.netty.channel.Channel;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class TaskTest
{
	@Test
	void scheduledTaskRunsInItsSlotAndNotBefore() throws Exception
	{
		TaskScheduleService service = TaskScheduleService.getInstance();
		service.init();
		service.setDaemon(true);
		service.start();

		AtomicLong ranAt = new AtomicLong();
		AtomicInteger removedRuns = new AtomicInteger();
		// Both tasks are due 2 s after they are built.
		ScheduledTask task = new ScheduledTask(System.currentTimeMillis() + 2000)
		{
			@Override
			public void ServiceTask()
			{
				ranAt.set(System.currentTimeMillis());
			}
		};
		ScheduledTask removed = new ScheduledTask(System.currentTimeMillis() + 2000)
		{
			@Override
			public void ServiceTask()
			{
				removedRuns.incrementAndGet();
			}
		};
		service.submitTask(task);
		service.submitTask(removed);
		// Removed right after it is submitted and well before its time, so its counter must stay
		// 0.
		service.removeTask(removed);

		assertTrue(TestSupport.await(() -> ranAt.get() != 0, 5000));
		assertTrue(ranAt.get() >= task.serviceTime, "ran before its slot");
		// The scheduler is allowed up to 2 s past the slot.
		assertTrue(ranAt.get() < task.serviceTime + 2000, "ran late");
		assertEquals(0, removedRuns.get());
	}

	@Test
	void taskUtilRunsItsTaskInAProcedure() throws Exception
	{
		// Gives ConnectionManager a message initializer backed by a one-thread ordered pool.
		// initChannel is empty because no channel is ever opened here.
		ConnectionManager.getInstance().setMsgInitializer(new AbstractMessageInitializer(new OrderedThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, "test"))
		{
			@Override
			protected void initChannel(Channel channel)
			{
			}
		});
		CompletableFuture<Boolean> ran = new CompletableFuture<>();
		// The future completes with whether a limax.zdb.Procedure.call frame is on the stack while
		// the task runs.
		TaskUtil.addSerialTask(TaskUtil.enableZdb(() -> ran.complete(TestSupport.inProcedure())), 1);
		assertTrue(ran.get(5, TimeUnit.SECONDS));
	}
}
