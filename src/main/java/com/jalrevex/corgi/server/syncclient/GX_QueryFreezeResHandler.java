/*
 * Passes a query-freeze reply, whole and unchanged, to the SyncMessager waiting under its callback
 * sequence ID in the shared SyncClient.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_QueryFreezeResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_QueryFreezeResHandler.class);

    private SyncClient syncClientP2Other = null;

    public GX_QueryFreezeResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv GX_QueryFreezeResHandler");
        ServersProtocolsForServer.Sync_GX_QueryFreezeRes res = (ServersProtocolsForServer.Sync_GX_QueryFreezeRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();

        // The lookup is null when no request is pending, and the reply is then dropped.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        if (null != messager)
        {
            // The whole reply object is delivered, unlike in the list-forwarding handlers, so the
            // caller reads each field it needs.
            messager.receivedResponse(res);
        }

        return HandlerAction.TERMINAL;
    }

}
