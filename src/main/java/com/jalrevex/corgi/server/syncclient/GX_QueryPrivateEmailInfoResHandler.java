/*
 * Delivers a private-email-info reply to the SyncMessager pending under its callback sequence ID,
 * but only when the result code equals a fixed constant. Otherwise the reply is only logged.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_QueryPrivateEmailInfoResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_QueryPrivateEmailInfoResHandler.class);

    private SyncClient syncClientP2Other = null;

	public GX_QueryPrivateEmailInfoResHandler(SyncClient syncClientP2Other)
	{
		this.syncClientP2Other = syncClientP2Other;
	}

	
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes request = (ServersProtocolsForServer.Sync_GX_QueryPrivateEmailInfoRes) message.getProtoBufMessage();
		// The player ID is logged before any result check, so failed replies still leave a trace.
		logger.info("recv QueryPrivateEmailInfoRes  playerId = {} ", request.getPlayerId());

		int sequenceID = request.getCallback();

		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);

		// Any result other than 589840 delivers nothing, which leaves the waiting caller without a
		// response.
		if (request.getResult() == 589840)
		{
			if (null != messager)
			{
				if(request.getEmailPlayersList() != null)
				{
					// The whole reply is forwarded so that the caller can read the email players
					// list from it.
					messager.receivedResponse(request);
				}
			}
		}

		return HandlerAction.TERMINAL;
	}
}
