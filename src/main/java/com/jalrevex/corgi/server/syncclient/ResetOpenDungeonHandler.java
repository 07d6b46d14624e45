/*
 * Reduces a reset-dungeon response to a Boolean for the thread waiting on its callback sequence
 * ID, true only when the result equals 544857. The waiter is signalled whatever the result. A
 * caller can therefore read false as a refused reset and null from waitForResponse as no reply in
 * time.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetOpenDungeonHandler extends MessageHandler
{

	private static final Logger	logger				= LoggerFactory.getLogger(ResetOpenDungeonHandler.class);
	private SyncClient			syncClientP2Other	= null;

	public ResetOpenDungeonHandler(SyncClient syncClient)
	{
		syncClientP2Other = syncClient;
	}

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		logger.info("recv ResetOpenDungeonRes");
		ServersProtocolsForServer.Sync_GX_ResetOpenDungeonRes request = (ServersProtocolsForServer.Sync_GX_ResetOpenDungeonRes) message.getProtoBufMessage();
		// 请求ID
		int sequenceID = request.getCallback();

		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);
		int result = request.getResult();

		if (messager != null)
			messager.receivedResponse((result == 544857));

		return HandlerAction.TERMINAL;
	}

}
