/*
 * Delivers the player ID carried by a query-player-id reply to the SyncMessager registered under
 * the reply's callback sequence ID in the shared SyncClient.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FX_QueryPlayerIdResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(FX_QueryPlayerIdResHandler.class);

    private SyncClient syncClientP2Other = null;

    public FX_QueryPlayerIdResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv FX_QueryPlayerIdRes");
        ServersProtocolsForServer.Sync_FX_QueryPlayerIdRes res = (ServersProtocolsForServer.Sync_FX_QueryPlayerIdRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();

        // If no messager is pending for this ID, the player ID is discarded.
        SyncMessager messager = syncClientP2Other.getMessager(sequenceID);
        //返回playerId
        if (null != messager)
        {
            // The raw player ID is passed on without consulting any result code, so the waiting
            // caller must judge the value itself.
            messager.receivedResponse(res.getPlayerId());
        }

        return HandlerAction.TERMINAL;
    }

}
