/*
 * Static helpers for epoch-millisecond time arithmetic, hex and list encoding, and IPv4 packing.
 * The refresh helpers count whole days or weeks from a configured moment using Math.floorDiv, so
 * times before that moment still land in the right period. The zone-aware helpers take an offset
 * in whole hours, or read it from TimeZoneData when it is not passed.
 */
package com.jalrevex.corgi.server.common;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.MessageHandlerFactory;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;

import ClientServerCommon.ConvertTicksToMs;
import system.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ServerUtil
{
	private static final long DAY_MS = 24L * 3600 * 1000;
	private static final long WEEK_MS = 7 * DAY_MS;
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	// 所有消息都交给同一个handler实例
	public static MessageHandlerFactory getFacilityMessageHandlerFactory(final MessageHandler handler)
	{
		// Each call of the factory returns this same instance, so all callers share the handler.
		return () -> handler;
	}

	// 玩家id即账号id
	public static int getAccountId(int playerId)
	{
		return playerId;
	}

	// 时区(小时)转成 "GMT+8" 形式
	public static String getTimeZoneStringFromInt(int timeZone)
	{
		// A negative zone already prints its minus sign: 8 gives GMT+8, -5 gives GMT-5, and 0
		// gives GMT+0.
		return timeZone >= 0 ? "GMT+" + timeZone : "GMT" + timeZone;
	}

	private static SimpleDateFormat getFormat(String pattern, int timeZone)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone(getTimeZoneStringFromInt(timeZone)));
		return format;
	}

	/**
	 * 配置中的时间按UTC换算成毫秒, 这里去掉时区偏移, 得到该地区时间对应的java时间
	 */
	public static long getLongForJava(long noZoneTime, int timeZone)
	{
		// With timeZone 8, a configured 08:00 stored as 08:00 UTC moves back 8 hours to 00:00 UTC,
		// which is 08:00 in GMT+8.
		return noZoneTime - timeZone * 3600L * 1000;
	}

	/**
	 * 每天在cfgTime的时刻刷新, 返回time之后(不含time)的第一个刷新时刻
	 */
	public static long getNextRefreshTime(long time, long cfgTime)
	{
		// With cfgTime 3600000 (01:00) and time 90000000 (day 1, 01:00), floorDiv gives 1, plus 1
		// makes 2, so the result is 176400000, day 2 at 01:00. A time that falls exactly on a
		// refresh therefore moves to the next one.
		return cfgTime + (Math.floorDiv(time - cfgTime, DAY_MS) + 1) * DAY_MS;
	}

	/**
	 * 配置的刷新时刻(按地区时区)之后, lastTime到now之间经过刷新时刻时返回true
	 */
	public static boolean isNeedRefresh(DateTime refreshTime, long lastTime, long now)
	{
		// The refresh is due when the first refresh after lastTime is no later than now. The
		// DateTime is first turned into milliseconds and shifted by the server zone.
		return getNextRefreshTime(lastTime, getLongForJava(ConvertTicksToMs.DateTimeToInt64(refreshTime), TimeZoneData.getTimeZone())) <= now;
	}

	public static boolean isNeedRefresh(DateTime refreshTime, long lastTime)
	{
		return isNeedRefresh(refreshTime, lastTime, System.currentTimeMillis());
	}

	public static long nextRefreshTime(long time, DateTime refreshTime)
	{
		return getNextRefreshTime(time, getLongForJava(ConvertTicksToMs.DateTimeToInt64(refreshTime), TimeZoneData.getTimeZone()));
	}

	/**
	 * 每周在cfgTime的星期和时刻刷新; lastTime与now之间经过刷新时刻时返回true
	 */
	public static boolean isNeedRefreshForWeek(long cfgTime, long lastTime, long now)
	{
		// Counts whole weeks from cfgTime for both times and compares the counts. With cfgTime 0,
		// lastTime WEEK_MS - 1 is in week 0 and now WEEK_MS is in week 1, so the result is true.
		return Math.floorDiv(now - cfgTime, WEEK_MS) != Math.floorDiv(lastTime - cfgTime, WEEK_MS);
	}

	// 按时区算出的天数(自1970-01-01起)
	public static int getDayIntByTime(long time, int timeZone)
	{
		// Shifts into the zone before dividing: time 57600000 (16:00 UTC) with zone 8 becomes
		// 86400000, which is day 1.
		return (int)Math.floorDiv(time + timeZone * 3600L * 1000, DAY_MS);
	}

	// time所在那天(服务器时区)的0点
	public static Date getDay(long time)
	{
		long offset = TimeZoneData.getTimeZone() * 3600L * 1000;
		// Moves into server-zone time, cuts to the day and moves back. With zone 8, time 57600000
		// gives 57600000 again, which is midnight of day 1 in GMT+8.
		return new Date(Math.floorDiv(time + offset, DAY_MS) * DAY_MS - offset);
	}

	public static String getDayStr(Date date)
	{
		return getFormat("yyyy-MM-dd", TimeZoneData.getTimeZone()).format(date);
	}

	public static String convertLongToTimeStringWithTimezone(int timeZone, long time, int type)
	{
		return getFormat(TIME_FORMAT, timeZone).format(new Date(time));
	}

	// 解析失败时返回0
	public static long convertTimeStringWithTimezoneToLong(int timeZone, String timeString)
	{
		if (timeString == null)
			return 0;
		try
		{
			// The input is trimmed; null and unparsable text both give 0.
			return getFormat(TIME_FORMAT, timeZone).parse(timeString.trim()).getTime();
		}
		catch (ParseException e)
		{
			return 0;
		}
	}

	public static String getStringTime(Date date)
	{
		return new SimpleDateFormat(TIME_FORMAT).format(date);
	}

	public static Date getDate(String timeString)
	{
		try
		{
			return new SimpleDateFormat(TIME_FORMAT).parse(timeString);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	public static String getTimeForTLog()
	{
		return getStringTime(new Date());
	}

	public static String getChineseTime()
	{
		return getFormat("HH时mm分", TimeZoneData.getTimeZone()).format(new Date());
	}

	/**
	 * 字节转成SQL十六进制常量, 如 0x0A1B; 空数组为 X'' (空blob), null 返回null (写入SQL即为NULL)
	 */
	public static String toHexString(byte[] bytes)
	{
		if (bytes == null)
			return null;
		if (bytes.length == 0)
			return "X''";
		StringBuilder sb = new StringBuilder(2 + bytes.length * 2);
		sb.append("0x");
		for (byte b : bytes)
		{
			// The mask after the shift drops the sign bits of negative bytes, and forDigit gives
			// lowercase, so bytes 0x0A and 0x1B give 0x0a1b.
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	// 每个整数8位十六进制
	public static String toHexString(List<Integer> ints)
	{
		StringBuilder sb = new StringBuilder();
		for (int i : ints)
			sb.append(String.format("%08x", i));
		return sb.toString();
	}

	// toHexString(List) 的逆过程, 每8位十六进制一个整数
	public static ArrayList<Integer> convertHexsToIntList(String hexs)
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (hexs == null)
			return list;
		String str = hexs.trim();
		for (int i = 0; i + 8 <= str.length(); i += 8)
		{
			// parseUnsignedInt reads ffffffff back as -1; a trailing piece shorter than 8
			// characters is dropped.
			list.add(Integer.parseUnsignedInt(str.substring(i, i + 8), 16));
		}
		return list;
	}

	// "1|2|3" -> [1, 2, 3]
	public static ArrayList<Integer> convertDecsToIntList(String decs)
	{
		// Null gives null, unlike the hex decoder's empty list. Empty pieces, as in 1||2, are
		// skipped.
		if (decs == null)
			return null;
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String dec : decs.split("\\|"))
		{
			if (!dec.trim().isEmpty())
				list.add(Integer.parseInt(dec.trim()));
		}
		return list;
	}

	// [1, 2, 3] -> "1,2,3"
	public static String listToString(List<Integer> list)
	{
		return listToString(list, ",");
	}

	public static String listToString(List<Integer> list, String separator)
	{
		StringBuilder sb = new StringBuilder();
		for (Integer value : list)
		{
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(value);
		}
		return sb.toString();
	}

	// {1=3, 2=5} -> "1&3|2&5"
	public static String MapToString(Map<Integer, Integer> map)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> entry : map.entrySet())
		{
			if (sb.length() > 0)
				sb.append('|');
			sb.append(entry.getKey()).append('&').append(entry.getValue());
		}
		return sb.toString();
	}

	public static long transferIPToLong(String ip)
	{
		String[] parts = ip.trim().split("\\.");
		long value = 0;
		for (String part : parts)
		{
			value = (value << 8) | Long.parseLong(part);
		}
		return value;
	}

	public static String transferLongToIP(long ip)
	{
		return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
	}
}
