package com.jalrevex.corgi.server.common;

/**
 * Filters the characters that would end or escape an SQL string (the single quote and the
 * backslash) out of player text. The name callers refuse a name the filter changes; other text is
 * stored without them, and its writers escape or bind what is left.
 */
public class SQLFilter
{
	public static String sql_inj(String str)
	{
		if (str == null)
			return null;
		return str.replace("'", "").replace("\\", "");
	}
}
