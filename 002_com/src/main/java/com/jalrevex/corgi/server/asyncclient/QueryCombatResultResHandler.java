package com.jalrevex.corgi.server.asyncclient;

import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands a combat result (544774 QueryCombatResultRes) to the handler that AsyncClient.send kept
 * under the result's callback; each handler is used once.
 */
public class QueryCombatResultResHandler
{
	private static final Logger					logger	= LoggerFactory.getLogger(QueryCombatResultResHandler.class);

	private Map<Integer, AsyncMessager>	messagers;

	public QueryCombatResultResHandler(Map<Integer, AsyncMessager> messagers)
	{
		this.messagers = messagers;
	}

	public void handleServerMessage(Protocol message)
	{
		ServersProtocolsForServer.QueryCombatResultRes res = (ServersProtocolsForServer.QueryCombatResultRes) message.getProtoBufMessage();
		AsyncMessager messager = messagers.remove(res.getCallback());
		if (messager == null)
		{
			logger.error("QueryCombatResultRes no handler for callback={}", res.getCallback());
			return;
		}
		messager.handlerMessage(message);
	}
}
