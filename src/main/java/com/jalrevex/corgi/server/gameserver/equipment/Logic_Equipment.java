package com.jalrevex.corgi.server.gameserver.equipment;

import com.jalrevex.corgi.core.Controller;

/**
 * The package has no client requests of its own, so nothing is registered.
 */
public class Logic_Equipment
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
