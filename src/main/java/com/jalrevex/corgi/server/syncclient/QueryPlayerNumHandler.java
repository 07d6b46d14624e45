/*
 * Turns an online-player-count response into a plain integer for the thread waiting on its
 * sequence ID. The waiter gets the count when the result equals 544821 and -1 otherwise. Unlike
 * the email and player handlers, this one signals the waiter on failure too, so a caller can tell
 * a refused reply (-1) from a timeout (null).
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryPlayerNumHandler extends MessageHandler
{

	private static final Logger	logger				= LoggerFactory.getLogger(QueryPlayerNumHandler.class);
	private SyncClient			syncClientP2Other	= null;

	public QueryPlayerNumHandler(SyncClient syncClient)
	{
		syncClientP2Other = syncClient;
	}

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		logger.info("recv QueryPlayerNum");
		ServersProtocolsForServer.Sync_FX_OnlinePlayerNumRes request = (ServersProtocolsForServer.Sync_FX_OnlinePlayerNumRes) message.getProtoBufMessage();
		// 请求ID
		int sequenceID = request.getCallback();

		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);
		// For example, result 544821 with num 57 delivers 57, while any other result delivers -1
		// whatever num holds.
		int num = 0;
		if (request.getResult() == 544821)
		{
			num = request.getNum();
		}
		else
		{
			num = -1;
		}

		// The int is boxed to an Integer, because receivedResponse takes an Object.
		if (messager != null)
			messager.receivedResponse(num);
		return HandlerAction.TERMINAL;
	}
}
