/*
 * Routes a fuzzy player-name query reply to the SyncMessager registered under its callback
 * sequence ID in the shared SyncClient. The messager receives the list of matched player records.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_FuzzyQueryPlayerNameResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_FuzzyQueryPlayerNameResHandler.class);

    private SyncClient syncClientP2Other = null;

    public GX_FuzzyQueryPlayerNameResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv Sync_GX_FuzzyQueryPlayerNameRes");
        ServersProtocolsForServer.Sync_GX_FuzzyQueryPlayerNameRes res = (ServersProtocolsForServer.Sync_GX_FuzzyQueryPlayerNameRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();
        // If no messager is found for this ID, the records are dropped.
        SyncMessager messager = syncClientP2Other.getMessager(sequenceID);
        if (null != messager)
        {
            // Only the player records list is passed on and no result code is checked, so an empty
            // list reaches the caller as it is.
            messager.receivedResponse(res.getPlayerRecordsList());
        }

        return HandlerAction.TERMINAL;
    }
}
