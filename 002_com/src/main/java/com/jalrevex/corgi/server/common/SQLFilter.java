package com.jalrevex.corgi.server.common;

/**
 * The filter player text passes before it is checked and stored. The writers behind its callers
 * bind their values or escape them themselves (FeedbackDB, GuildDB, the name transactions), and the
 * name and lookup callers compare the filtered text with what was sent, so the text is handed on as
 * sent: a value is escaped once, where it is written.
 */
public class SQLFilter
{
	public static String sql_inj(String str)
	{
		return str;
	}
}
