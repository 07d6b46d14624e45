/*
 * Checks that a RateLimiter at 5 permits per second starts with 5 permits, refuses a sixth and
 * refills over time.
 */
package com.jalrevex.corgi.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.core.util.RateLimiter;

import org.junit.jupiter.api.Test;

class RateLimiterTest
{
	@Test
	void letsThroughOnlyItsRate() throws Exception
	{
		RateLimiter limiter = RateLimiter.create(5);
		for (int i = 0; i < 5; i++)
		{
			assertTrue(limiter.acquire());
		}
		assertFalse(limiter.acquire());

		// 5 per second refills 2 permits in 400 ms
		Thread.sleep(400);
		assertTrue(limiter.acquire(2));
		// The 2 refilled permits are used up, so the next one is refused.
		assertFalse(limiter.acquire());
	}
}
