/*
 * Resolves a GUID-check reply against the SyncMessager waiting under its callback sequence ID in
 * the shared SyncClient. It reduces the reply's result code to a boolean.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_CheckGuidResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_CheckGuidResHandler.class);

    private SyncClient syncClientP2Other = null;

    public GX_CheckGuidResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv CheckPlayerIdres...");
        ServersProtocolsForServer.Sync_GX_CheckGuidRes res = (ServersProtocolsForServer.Sync_GX_CheckGuidRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();

        // The lookup is null when no request is pending for this ID, and the reply is then
        // dropped.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        if (null != messager)
        {
            // Only result 544885 gives true; every other code gives false.
            messager.receivedResponse(res.getResult() == 544885);
        }

        return HandlerAction.TERMINAL;
    }
}
