package com.jalrevex.corgi.server.gameserver.exchangeCode;

import com.jalrevex.corgi.core.Controller;

/**
 * Module of GameServer's three passes. The package has no client request handler: exchange code
 * batches arrive as config (ExchangeCodeConfigManager, registered by Main), so there is no
 * message id to register.
 */
public class Logic_ExchangeCode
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
