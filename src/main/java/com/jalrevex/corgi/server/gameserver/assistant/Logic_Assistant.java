package com.jalrevex.corgi.server.gameserver.assistant;

import com.jalrevex.corgi.core.Controller;

/**
 * The assistant reaches the client through the notify query (Logic_InitInfo) and the pushes of
 * its observers and AssistantNotifyRunnable; it registers no message of its own.
 */
public class Logic_Assistant
{
	public void init()
	{
	}

	public void registerProtoBufType(Controller controller)
	{
	}

	public void registerMessageHandler(Controller controller)
	{
	}
}
