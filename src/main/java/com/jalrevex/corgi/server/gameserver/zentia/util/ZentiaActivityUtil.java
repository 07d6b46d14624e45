/*
 * Static helpers over the ZentiaMgr singleton: they forward refresh-time and activity-open
 * queries, report whether any activity has started, compare a player's stored activity number with
 * the server's, and count calendar days since opening.
 */
package com.jalrevex.corgi.server.gameserver.zentia.util;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Calendar;
import java.util.TimeZone;

public class ZentiaActivityUtil {
	public static long getNextRefreshTime(long currentTime, ConfigDatabase cd) {
		return ZentiaMgr.getInstance().getNextRefreshTime(currentTime, cd);
	}

	/**
	 * Returns 1 on the opening day, 2 on the next day, and so on, or 0 when getOpenTime gives 0.
	 * For example, if the activity opened on day 1 at 15:00 and it is now day 3 at 08:00, the
	 * start-of-day marks for days 1, 2 and 3 are each <= now, so the loop counts 3.
	 */
	public static int getDayAftarActivityOpen(ConfigDatabase cd) {
		long current = System.currentTimeMillis();
		long openTime = ZentiaMgr.getInstance().getOpenTime(current, cd);
		int dayNum = 0;
		if (0 != openTime) {
			Calendar cycleCalendarOpen = Calendar.getInstance();
			// Days are cut at the start of the day in the server's configured time zone, not in
			// the JVM default zone.
			TimeZone tz = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(TimeZoneData.getTimeZone()));
			cycleCalendarOpen.setTimeZone(tz);
			cycleCalendarOpen.setTimeInMillis(openTime);
			cycleCalendarOpen.set(Calendar.HOUR_OF_DAY, 0);
			cycleCalendarOpen.set(Calendar.MINUTE, 0);
			cycleCalendarOpen.set(Calendar.SECOND, 0);

			while (cycleCalendarOpen.getTimeInMillis() <= current) {
				dayNum += 1;
				cycleCalendarOpen.add(Calendar.DAY_OF_YEAR, 1);
			}
			return dayNum;
		}

		return dayNum;
	}

	public static boolean isActivityStart() {
		// A getActivityNum of -1 means no activity is running.
		return ZentiaMgr.getInstance().getActivityNum() != -1;
	}

	public static boolean isActivityOpen(PlayerNode playerNode, int activityId) {
		return ZentiaMgr.getInstance().isActivityOpen(playerNode, activityId);
	}

	public static boolean isActivityChange(PlayerNode playerNode) {
		// True when the player's stored activity number differs from the server's current one, for
		// example after the server moves to a new activity.
		int playerActivity = playerNode.getPlayerInfo().getZentiaData().getActivityNum();
		return playerActivity != ZentiaMgr.getInstance().getActivityNum();
	}
}
