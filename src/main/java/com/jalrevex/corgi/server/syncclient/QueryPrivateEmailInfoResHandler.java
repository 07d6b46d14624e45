/*
 * Completes a pending query for a player's private email data held on another server. The waiting
 * SyncMessager is found through the response's callback sequence ID. It receives the whole
 * response only when the result equals 589840 and the email-player list is present. Otherwise
 * nothing is delivered and the waiter's waitForResponse returns null after its timeout.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询其他服务器角色信息邮件信息返回处理函数
 */
public class QueryPrivateEmailInfoResHandler extends MessageHandler
{

	private static final Logger				logger					= LoggerFactory.getLogger(QueryPrivateEmailInfoResHandler.class);

	private SyncClient						syncClientP2Other		= null;

	public QueryPrivateEmailInfoResHandler(SyncClient syncClient)
	{
		syncClientP2Other = syncClient;
	}

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes request = (ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes) message.getProtoBufMessage();
		// The player ID is logged before any check, so failed and unmatched responses are logged
		// as well.
		logger.info("recv QueryPrivateEmailInfoRes  playerId = {} ", request.getPlayerId());

		int sequenceID = request.getCallback();
		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);

		if (request.getResult() == 589840)
		{
			// The list check is nested inside the result check, so a missing waiter and a failed
			// result both end in a silent drop.
			if (messager != null && request.getEmailPlayersList() != null)
				messager.receivedResponse(request);
		}

		return HandlerAction.TERMINAL;
	}
}
