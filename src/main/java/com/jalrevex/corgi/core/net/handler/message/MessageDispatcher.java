package com.jalrevex.corgi.core.net.handler.message;

/**
 * Dispatches messages to handlers; when useZDBProcedure is on, data updates run inside zdb procedures.
 */
public class MessageDispatcher
{
	private static final MessageDispatcher instance = new MessageDispatcher();

	private volatile boolean useZDBProcedure;

	private MessageDispatcher()
	{
	}

	public static MessageDispatcher getInstance()
	{
		return instance;
	}

	public boolean isUseZDBProcedure()
	{
		return useZDBProcedure;
	}

	public void setUseZDBProcedure(boolean useZDBProcedure)
	{
		this.useZDBProcedure = useZDBProcedure;
	}
}
