/*
 * Completes a pending order-info query by passing the reply's order-info list to the SyncMessager
 * found under its callback sequence ID in the shared SyncClient.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_QueryOrderInfoResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_QueryOrderInfoResHandler.class);

    private SyncClient syncClientP2Other = null;

    public GX_QueryOrderInfoResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv GX_QueryOrderInfoResHandler");
        ServersProtocolsForServer.Sync_GX_QueryOrderInfoRes res = (ServersProtocolsForServer.Sync_GX_QueryOrderInfoRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();
        
        // When the lookup returns null, no caller is waiting and the list is discarded.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        if (null != messager)
        {
            // Only the order-info list is handed over and no result code is checked, so an empty
            // list reaches the caller unchanged.
            messager.receivedResponse(res.getOrderInfosList());
        }
        
        return HandlerAction.TERMINAL;
    }

}
