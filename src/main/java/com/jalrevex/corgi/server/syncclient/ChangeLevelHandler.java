/*
 * Handles the change-level reply from another server: the reply's callback field is used as a
 * sequence ID to find the waiting SyncMessager in the shared SyncClient. That messager then
 * receives a boolean made by comparing the result code with a fixed constant.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeLevelHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(ChangeLevelHandler.class);

    private SyncClient syncClientP2Other = null;

    public ChangeLevelHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv ChangeLevelRes");
        ServersProtocolsForServer.Sync_GX_ChangeLevelRes res = (ServersProtocolsForServer.Sync_GX_ChangeLevelRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();
        int result = res.getResult();
        
        // A null messager means no pending request matches this sequence ID, so the reply is
        // dropped.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        if (null != messager)
        {
            // Only a result of exactly 544788 gives true; any other code, including 0, gives
            // false.
            messager.receivedResponse(result == 544788);
        }
        
        return HandlerAction.TERMINAL;
    }

}
