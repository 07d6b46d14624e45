/*
 * Checks ServerUtil's zone-aware time helpers for an area at UTC+8. Times are written as
 * zone-local strings, turned into epoch milliseconds, and the daily and weekly refresh rules are
 * probed just before, at and after the configured hour.
 */
package com.jalrevex.corgi.server.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ServerUtilTest
{
	static final int TZ = 8;
	static final long HOUR = 3600L * 1000;

	@Test
	void dailyRefreshAtFiveInTheAreaTimeZone()
	{
		// config 2016-03-01 05:00 in UTC+8 is 2016-02-29 21:00 UTC
		long cfg = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-03-01 05:00:00");
		// Parsing the same text as UTC and then shifting it by 8 with getLongForJava must give the
		// same instant, which ties the two conversions together.
		assertEquals(ServerUtil.getLongForJava(ServerUtil.convertTimeStringWithTimezoneToLong(0, "2016-03-01 05:00:00"), TZ), cfg);

		long before = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-05-10 04:59:59");
		long at = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-05-10 05:00:00");
		long after = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-05-10 23:00:00");
		// At 04:59:59 the next refresh is 05:00 that same day. At exactly 05:00 it is already 24
		// hours later, so the refresh moment itself counts as passed.
		assertEquals(at, ServerUtil.getNextRefreshTime(before, cfg));
		assertEquals(at + 24 * HOUR, ServerUtil.getNextRefreshTime(at, cfg));
		assertEquals(at + 24 * HOUR, ServerUtil.getNextRefreshTime(after, cfg));
		// a config time in the future still repeats daily
		assertEquals(at, ServerUtil.getNextRefreshTime(before, cfg + 400 * 24 * HOUR));
		assertEquals("2016-05-10 05:00:00", ServerUtil.convertLongToTimeStringWithTimezone(TZ, at, 1));
	}

	@Test
	void weeklyRefreshOnTheConfiguredWeekday()
	{
		// Monday 2016-03-07 05:00 in UTC+8
		long cfg = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-03-07 05:00:00");
		long sunday = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-05-15 23:00:00");
		long mondayEarly = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-05-16 04:00:00");
		long mondayLate = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-05-16 05:00:00");
		long nextSunday = ServerUtil.convertTimeStringWithTimezoneToLong(TZ, "2016-05-22 23:00:00");
		// Sunday 23:00 to Monday 04:00 stops short of Monday 05:00 and Monday 04:00 to 05:00
		// reaches it. Monday 05:00 to the next Sunday ends before the following Monday, so it
		// gives no refresh.
		assertFalse(ServerUtil.isNeedRefreshForWeek(cfg, sunday, mondayEarly));
		assertTrue(ServerUtil.isNeedRefreshForWeek(cfg, mondayEarly, mondayLate));
		assertFalse(ServerUtil.isNeedRefreshForWeek(cfg, mondayLate, nextSunday));
	}
}
