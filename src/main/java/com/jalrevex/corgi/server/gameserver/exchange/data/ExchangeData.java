package com.jalrevex.corgi.server.gameserver.exchange.data;

import java.util.HashMap;

/**
 * Exchange state of one player: his exchanges by exchange id, loaded by RowExchange.
 */
public class ExchangeData
{
	private HashMap<Integer, Exchange> exchanges = new HashMap<Integer, Exchange>();

	public HashMap<Integer, Exchange> getExchanges()
	{
		return exchanges;
	}
}
