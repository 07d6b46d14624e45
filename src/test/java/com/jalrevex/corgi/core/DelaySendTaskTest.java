/*
 * Checks DelaySendTask, which sends each role's message over that role's client connection in
 * batches. Virtual connections registered with ConnectionManager record each send together with
 * its callback and arrival time. The first test sends five messages in batches of two with a delay
 * between batches. The second fills the task's thread limit with 30 blocked tasks and checks that
 * one more task does not run until they finish.
 */
package com.jalrevex.corgi.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.StringValue;
import com.jalrevex.corgi.core.session.ConnectionManager;
import com.jalrevex.corgi.core.session.DelaySendTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DelaySendTaskTest
{
	/**
	 * One recorded send: the role, the callback id passed through, the message and the time it
	 * arrived.
	 */
	private record Sent(int roleId, int callback, GeneratedMessageV3 message, long at)
	{
	}

	@Test
	void sendsInBatchesWithDelayBetween() throws Exception
	{
		List<Sent> sent = new CopyOnWriteArrayList<>();
		Map<Integer, GeneratedMessageV3> messages = new HashMap<>();
		for (int roleId = 1001; roleId <= 1005; roleId++)
		{
			// A copy of the loop variable, because the lambda cannot capture roleId, which the
			// loop changes.
			int id = roleId;
			messages.put(roleId, StringValue.of("m" + roleId));
			// role 1003 has no connection and is passed over
			if (roleId != 1003)
			{
				ConnectionManager.getInstance().addClientVirtualConnection(roleId, (callback, message) -> sent.add(new Sent(id, callback, message, System.currentTimeMillis())));
			}
		}

		// Four roles are connected, so batches of 2 give two pairs. The checks below allow under
		// 200 ms within a pair and at least 250 ms between the pairs, against the 300 ms delay.
		// Every send must carry callback 77.
		new DelaySendTask(2, 300, messages, 77).start();
		assertTrue(TestSupport.await(() -> sent.size() == 4, 5000));
		for (Sent s : sent)
		{
			assertEquals(77, s.callback());
			assertEquals(messages.get(s.roleId()), s.message());
		}
		assertTrue(sent.get(1).at() - sent.get(0).at() < 200, "first batch not sent together");
		assertTrue(sent.get(2).at() - sent.get(1).at() >= 250, "no delay between batches");
		assertTrue(sent.get(3).at() - sent.get(2).at() < 200, "second batch not sent together");
	}

	@Test
	void refusesToStartPastItsThreadLimit() throws Exception
	{
		// release holds every blocking send until the end, and started counts the 30 tasks that
		// reach their send.
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch started = new CountDownLatch(30);
		ConnectionManager.getInstance().addClientVirtualConnection(2000, (callback, message) ->
		{
			started.countDown();
			try
			{
				release.await();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		});
		List<Integer> sent = new CopyOnWriteArrayList<>();
		ConnectionManager.getInstance().addClientVirtualConnection(2001, (callback, message) -> sent.add(2001));

		List<DelaySendTask> blocked = new ArrayList<>();
		for (int i = 0; i < 30; i++)
		{
			// Each task sends to role 2000, whose send waits on release, so all 30 stay running.
			blocked.add(new DelaySendTask(1, 0, Map.of(2000, StringValue.of("block")), 1));
		}
		blocked.forEach(DelaySendTask::start);
		assertTrue(started.await(5, TimeUnit.SECONDS));

		// The 31st task is expected never to send: after 300 ms and the release, role 2001 has
		// still received nothing.
		new DelaySendTask(1, 0, Map.of(2001, StringValue.of("over")), 1).start();
		Thread.sleep(300);
		release.countDown();
		assertTrue(sent.isEmpty());

		// once the others have finished, a task starts again
		assertTrue(TestSupport.await(() ->
		{
			// A new task is started on every poll, because the blocked tasks finish at their own
			// pace after release.
			new DelaySendTask(1, 0, Map.of(2001, StringValue.of("again")), 1).start();
			return !sent.isEmpty();
		}, 5000));
	}
}
