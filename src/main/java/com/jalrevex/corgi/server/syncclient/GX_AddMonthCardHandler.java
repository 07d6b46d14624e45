/*
 * Completes a pending add-month-card request. The reply's callback field picks the SyncMessager
 * out of the shared SyncClient, and the integer result is handed over unchanged.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_AddMonthCardHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_AddMonthCardHandler.class);

    private SyncClient syncClientP2Other = null;

    public GX_AddMonthCardHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv GX_AddMonthCardHandler");
        ServersProtocolsForServer.Sync_GX_AddMonthCardRes res = (ServersProtocolsForServer.Sync_GX_AddMonthCardRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();

        // A null messager means the request is no longer awaited, so nothing is delivered.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        //返回result
        if (null != messager)
        {
            // The result code goes through as an int, which leaves deciding success to the waiting
            // caller.
            messager.receivedResponse(res.getResult());
        }

        return HandlerAction.TERMINAL;
    }

}
