package com.jalrevex.corgi.server.gameserver.exchange.data;

/**
 * How often a player has used one exchange (a row of table exchange).
 */
public class Exchange
{
	private int exchangeId;
	private int exchangeCount;

	public int getExchangeId()
	{
		return exchangeId;
	}

	public void setExchangeId(int exchangeId)
	{
		this.exchangeId = exchangeId;
	}

	public int getExchangeCount()
	{
		return exchangeCount;
	}

	public void setExchangeCount(int exchangeCount)
	{
		this.exchangeCount = exchangeCount;
	}
}
