package com.jalrevex.corgi.server.gameserver.goods.util;

import ClientServerCommon.GoodStatusConfig;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Date;

/**
 * Open and close times of a goods status. A time is absolute ("yyyy-MM-dd HH:mm:ss" in the area's
 * time zone), else relative to the area's start or else to the account's creation ("days" or
 * "days HH:mm:ss" after it); none given is 0, open from the start or without end. With
 * timeDurationType 1 an absolute time keeps only its clock time and repeats every day.
 */
public class GoodsTimeUtil
{
	private static final long DAY_MS = 24 * 3600 * 1000L;

	public static long getGoodsTime(String time, String relativeAreaTime, String relativeAccountTime, PlayerNode playerNode, boolean isClose,
			int timeDurationType)
	{
		int timeZone = TimeZoneData.getTimeZone();
		if (time != null && !time.isEmpty())
		{
			long value = ServerUtil.convertTimeStringWithTimezoneToLong(timeZone, time);
			if (timeDurationType != 1)
				return value;
			// the clock time on today's date; a daily close at 00:00:00 is the coming midnight
			long offset = timeZone * 3600L * 1000;
			long clock = Math.floorMod(value + offset, DAY_MS);
			if (isClose && clock == 0)
				clock = DAY_MS;
			long now = System.currentTimeMillis();
			return Math.floorDiv(now + offset, DAY_MS) * DAY_MS - offset + clock;
		}
		if (relativeAreaTime != null && !relativeAreaTime.isEmpty())
			return AreaData.getAreaStartTimeMS() + parseRelative(relativeAreaTime);
		if (relativeAccountTime != null && !relativeAccountTime.isEmpty())
			return playerNode.getPlayerInfo().getClientLoginMessage().getCreateTime() + parseRelative(relativeAccountTime);
		return 0;
	}

	/**
	 * Open when now lies between the open time (the early show time instead, for isShow, when one
	 * is set) and the close time.
	 */
	public static boolean isGoodStatusOpen(GoodStatusConfig.TimeLimit timeLimit, PlayerNode playerNode, boolean isShow)
	{
		return isInTime(timeLimit, System.currentTimeMillis(), playerNode, isShow);
	}

	/**
	 * Whether a purchase made at buyGoodsTime falls in the current open window of the status.
	 */
	public static boolean isSameGoodStatus(GoodStatusConfig.TimeLimit timeLimit, String buyGoodsTime, PlayerNode playerNode, boolean isShow)
	{
		Date buyTime = buyGoodsTime == null ? null : ServerUtil.getDate(buyGoodsTime);
		return buyTime != null && isInTime(timeLimit, buyTime.getTime(), playerNode, isShow);
	}

	private static boolean isInTime(GoodStatusConfig.TimeLimit timeLimit, long time, PlayerNode playerNode, boolean isShow)
	{
		long openTime = getGoodsTime(timeLimit.get_openTime(), timeLimit.get_relativeAreaOpenTime(), timeLimit.get_relativeAccountOpenTime(), playerNode,
				false, timeLimit.get_timeDurationType());
		long closeTime = getGoodsTime(timeLimit.get_closeTime(), timeLimit.get_relativeAreaCloseTime(), timeLimit.get_relativeAccountCloseTime(),
				playerNode, true, timeLimit.get_timeDurationType());
		if (isShow && timeLimit.get_earlyShowTime() != null && !timeLimit.get_earlyShowTime().isEmpty())
			openTime = Math.min(openTime, ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), timeLimit.get_earlyShowTime()));
		return openTime <= time && (closeTime == 0 || time < closeTime);
	}

	// "days" or "days HH:mm:ss" to milliseconds
	private static long parseRelative(String relative)
	{
		String[] parts = relative.trim().split("\\s+");
		long ms = Long.parseLong(parts[0]) * DAY_MS;
		if (parts.length > 1)
		{
			String[] clock = parts[1].split(":");
			for (int i = 0; i < clock.length; i++)
				ms += Long.parseLong(clock[i]) * (3600 * 1000L / (i == 0 ? 1 : i == 1 ? 60 : 3600));
		}
		return ms;
	}
}
