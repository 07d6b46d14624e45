/*
 * Starts the TimerMgr singleton and collects each firing's timer id and time in a queue fed by the
 * handler. A one-shot due in the past must be refused with -1, a daily timer due 2.5 days ago must
 * be accepted, and the two future one-shots must fire in time order, each within 1.5 seconds after
 * it is due.
 */
package com.jalrevex.corgi.server.timer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class TimerMgrTest
{
	@Test
	void timersFireAtTheirTimeAndAPastOneShotIsRefused() throws Exception
	{
		TimerMgr mgr = TimerMgr.getTimerMgr();
		mgr.start();
		BlockingQueue<long[]> fired = new LinkedBlockingQueue<>();
		TimerHandler handler = timerID -> fired.add(new long[] { timerID, System.currentTimeMillis() });
		long now = System.currentTimeMillis();

		assertEquals(-1, mgr.reigsterTimer(now - 1000, 0, 0, handler));
		// A past daily timer moves on by whole days: 2.5 days ago fires in half a day.
		assertTrue(mgr.reigsterTimer(now - 60 * 3600 * 1000L, 4, 0, handler) > 0);
		// Registered before the sooner one, so the firing order proves the timers are ordered by
		// time, not by registration.
		int later = mgr.reigsterTimer(now + 2500, 0, 0, handler);
		int sooner = mgr.reigsterTimer(now + 1500, 0, 0, handler);

		long[] first = fired.poll(5, TimeUnit.SECONDS);
		long[] second = fired.poll(5, TimeUnit.SECONDS);
		assertEquals(sooner, first[0]);
		assertTrue(first[1] >= now + 1500 && first[1] < now + 3000);
		assertEquals(later, second[0]);
		assertTrue(second[1] >= now + 2500 && second[1] < now + 4000);
		// Nothing else fires within a further 1.5 seconds: the refused timer never, the daily one
		// not for half a day.
		assertNull(fired.poll(1500, TimeUnit.MILLISECONDS));
	}
}
