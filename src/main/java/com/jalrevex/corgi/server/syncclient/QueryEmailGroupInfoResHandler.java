/*
 * Completes a pending email-group query sent to another server. The response's callback field is
 * the sequence ID used to find the waiting SyncMessager in the shared SyncClient. The whole
 * response is handed over only when the result is 593936 and an email-group list is present. In
 * any other case nothing is delivered, and the waiting thread's waitForResponse returns null once
 * its timeout runs out.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 其他服务器请求查询群信息返回处理函数
 */
public class QueryEmailGroupInfoResHandler extends MessageHandler
{

	private static final Logger				logger					= LoggerFactory.getLogger(QueryEmailGroupInfoResHandler.class);

	private SyncClient						syncClientP2Other		= null;

	public QueryEmailGroupInfoResHandler(SyncClient syncClient)
	{
		syncClientP2Other = syncClient;
	}

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes request = (ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes) message.getProtoBufMessage();
		logger.info("recv QueryEmailGroupInfoRes... ");

		int sequenceID = request.getCallback();
		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);

		// A null messager means no waiter is registered under this sequence ID, so the response is
		// dropped.
		if (request.getResult() == 593936)
		{
			if (messager != null && request.getEmailGroupsList() != null)
				messager.receivedResponse(request);
		}

		return HandlerAction.TERMINAL;
	}
}
