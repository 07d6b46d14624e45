package ClientServerCommon;

import system.DateTime;

public class ConvertTicksToMs
{
	// Ticks (100 ns) from 0001-01-01 to 1970-01-01.
	private static final long TICKS_AT_1970 = 621355968000000000L;

	// Milliseconds from 1970-01-01 00:00:00 to the time, read without time zone.
	public static long DateTimeToInt64(DateTime time)
	{
		return (time.get_Ticks() - TICKS_AT_1970) / 10000;
	}
}
