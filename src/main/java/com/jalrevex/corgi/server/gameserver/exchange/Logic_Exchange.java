package com.jalrevex.corgi.server.gameserver.exchange;

import com.jalrevex.corgi.core.Controller;

/**
 * Module of GameServer's three passes. The package has no client request handler: the exchange
 * state is loaded with the player (RowExchange) and written through ExchangeMgr, so there is no
 * message id to register.
 */
public class Logic_Exchange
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
