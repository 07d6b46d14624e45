/*
 * Hands a player-info response from another server to the thread waiting on its callback sequence
 * ID. Delivery happens only when the result equals 544769 and a waiter exists. Any other result is
 * just logged, so the waiter times out and receives null rather than an error.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 其他服务器请求查询角色信息返回处理函数
 */
public class QueryPlayerInfoResHandler extends MessageHandler
{

	private static final Logger				logger					= LoggerFactory.getLogger(QueryPlayerInfoResHandler.class);

	/**
	 * 同步客户端
	 */
	private SyncClient						syncClientP2Other		= null;

	public QueryPlayerInfoResHandler(SyncClient syncClient)
	{
		syncClientP2Other = syncClient;
	}

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		ServersProtocolsForServer.Sync_GX_QueryPlayerInfoRes response = (ServersProtocolsForServer.Sync_GX_QueryPlayerInfoRes) message.getProtoBufMessage();

		// The player ID is read for the log before the result is checked, so it is logged for
		// failed responses too.
		logger.info("recv QueryPlayerInfoRes recv QueryPlayerInfoRes playerId = {} ", response.getPlayer().getPlayerId());

		int sequenceID = response.getCallback();
		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);
		// Both conditions must hold; a matching waiter with a different result code is left to
		// time out.
		if (response.getResult() == 544769 && messager != null)
		{
			messager.receivedResponse(response);
		}

		return HandlerAction.TERMINAL;
	}

}
