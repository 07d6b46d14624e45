/*
 * Hands the gag-info list from a query-gag reply to the SyncMessager pending under the reply's
 * callback sequence ID in the shared SyncClient.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_QueryGagResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_QueryGagResHandler.class);

    private SyncClient syncClientP2Other = null;

    public GX_QueryGagResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv GX_QueryGagResHandler");
        ServersProtocolsForServer.Sync_GX_QueryGagRes res = (ServersProtocolsForServer.Sync_GX_QueryGagRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();

        // If no messager is found, nothing waits for this ID and the list is dropped.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        if (null != messager)
        {
            // Only the gag-info list is forwarded, and no result code is checked, so an empty list
            // is delivered as it is.
            messager.receivedResponse(res.getGagInfosList());
        }

        return HandlerAction.TERMINAL;
    }

}
