package com.jalrevex.corgi.server.gameserver.exchangeCode.data;

public class ExchangeManager
{
	/**
	 * Normal: a code stored in table exchange_code beforehand; Des: a code that may be missing
	 * from it and is then taken as it is given (DoTransact_UseExchangeCode).
	 */
	public enum ExchangeCodeType
	{
		Normal, Des
	}
}
