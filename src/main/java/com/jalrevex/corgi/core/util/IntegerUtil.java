package com.jalrevex.corgi.core.util;

public final class IntegerUtil
{
	private IntegerUtil()
	{
	}

	/**
	 * Parses a decimal integer, ignoring surrounding blanks; null or text that is no number gives 0.
	 */
	public static int parseInt(String value)
	{
		if (value == null)
		{
			return 0;
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
