package com.jalrevex.corgi.server.common;

/**
 * Makes player text safe to put between single quotes in SQL.
 */
public class SQLFilter
{
	public static String sql_inj(String str)
	{
		if (str == null)
			return null;
		return str.replace("\\", "\\\\").replace("'", "''");
	}
}
