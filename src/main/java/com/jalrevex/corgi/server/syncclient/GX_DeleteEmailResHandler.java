/*
 * Passes a delete-email-group reply, whole, to the SyncMessager waiting under its callback
 * sequence ID in the shared SyncClient.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_DeleteEmailResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_DeleteEmailResHandler.class);

    private SyncClient syncClientP2Other = null;

	public GX_DeleteEmailResHandler(SyncClient syncClientP2Other)
	{
		this.syncClientP2Other = syncClientP2Other;
	}

	
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		// Although it is named request, this is the reply message; the cast throws
		// ClassCastException if a message of another type reaches this handler.
		ServersProtocolsForServer.Sync_GX_DeleteEmailGroupRes request = (ServersProtocolsForServer.Sync_GX_DeleteEmailGroupRes) message.getProtoBufMessage();
		logger.info("recv GX_DeleteEmailRes... ");

		int sequenceID = request.getCallback();

		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);

		if (null != messager)
		{
			// The full reply is delivered without its result being checked, so the caller reads
			// the outcome from it.
			messager.receivedResponse(request);
		}
		
		return HandlerAction.TERMINAL;
	}
}
