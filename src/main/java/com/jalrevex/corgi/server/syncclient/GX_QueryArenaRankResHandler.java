/*
 * Hands the player records of an arena-rank query reply to the SyncMessager waiting under the
 * reply's callback sequence ID in the shared SyncClient.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_QueryArenaRankResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_QueryArenaRankResHandler.class);

    private SyncClient syncClientP2Other = null;

    public GX_QueryArenaRankResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv GX_QueryArenaRankResHandler");
        ServersProtocolsForServer.Sync_GX_QueryArenaRankRes res = (ServersProtocolsForServer.Sync_GX_QueryArenaRankRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();

        // When no messager is found, the reply is ignored.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        if (null != messager)
        {
            // The records list is forwarded without any result-code check, so an empty list is
            // delivered like any other.
            messager.receivedResponse(res.getPlayerRecordsList());
        }

        return HandlerAction.TERMINAL;
    }

}
