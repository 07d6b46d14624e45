package com.jalrevex.statics.db;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DbUtils
{
	/**
	 * Date and time, for DATETIME columns.
	 */
	public static String convertLongToDate(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * The day alone, for DATE columns.
	 */
	public static String convertLongToDate2(long time)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
