package com.jalrevex.corgi.core.net.handler.message;

/**
 * Base of the message handlers; keeps the session id of the message the current thread handles.
 */
public abstract class BaseMessageHandler
{
	private static final ThreadLocal<String> sessionId = new ThreadLocal<>();

	public static void setSessionId(String id)
	{
		sessionId.set(id);
	}

	public static void resetSessionId()
	{
		sessionId.remove();
	}

	public static String getSessionId()
	{
		return sessionId.get();
	}
}
