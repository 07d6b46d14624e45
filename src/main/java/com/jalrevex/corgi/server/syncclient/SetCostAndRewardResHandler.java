/*
 * Passes a cost-and-reward response from another server unchanged to the SyncMessager waiting on
 * its callback sequence ID. It checks no result code, so success handling is left to the caller
 * that waited.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 其他服务器设置消耗和奖励返回
 */
public class SetCostAndRewardResHandler extends MessageHandler
{

	private static final Logger				logger					= LoggerFactory.getLogger(SetCostAndRewardResHandler.class);

	private SyncClient						syncClientP2Other		= null;

	public SetCostAndRewardResHandler(SyncClient syncClient)
	{
		syncClientP2Other = syncClient;
	}

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		logger.info("recv SetCostAndRewardRes");
		ServersProtocolsForServer.Sync_GX_SetCostAndRewardRes request = (ServersProtocolsForServer.Sync_GX_SetCostAndRewardRes) message.getProtoBufMessage();

		int sequenceID = request.getCallback();
		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);

		// Failed responses also wake the waiter, which must read the result field itself.
		if (messager != null)
			messager.receivedResponse(request);

		return HandlerAction.TERMINAL;
	}

}
