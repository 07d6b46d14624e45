/*
 * Delivers an email-group-info reply to its pending SyncMessager, but only when the reply's result
 * code matches a fixed constant. In every other case the waiting request receives nothing from
 * this handler.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_QueryEmailGroupInfoResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_QueryEmailGroupInfoResHandler.class);

    private SyncClient syncClientP2Other = null;

	public GX_QueryEmailGroupInfoResHandler(SyncClient syncClientP2Other)
	{
		this.syncClientP2Other = syncClientP2Other;
	}

	
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes request = (ServersProtocolsForServer.Sync_GX_QueryEmailGroupInfoRes) message.getProtoBufMessage();
		logger.info("recv QueryEmailGroupInfoRes... ");

		int sequenceID = request.getCallback();

		// The messager is looked up before the result check but is used only inside it.
		SyncMessager messager = syncClientP2Other.getMessager(sequenceID);

		// Any result other than 593936 delivers nothing, which leaves the caller without a
		// response for this sequence ID.
		if (request.getResult() == 593936)
		{
			if (null != messager)
			{
				if(request.getEmailGroupsList() != null)
				{
					// The whole reply is forwarded so that the caller can read the email groups
					// from it.
					messager.receivedResponse(request);
				}
			}
		}

		return HandlerAction.TERMINAL;
	}
}
