/*
 * Forwards the result of a combat-test query reply to the SyncMessager registered under its
 * callback sequence ID in the shared SyncClient.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GX_QueryCombatTestResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(GX_QueryCombatTestResHandler.class);

    private SyncClient syncClientP2Other = null;

    public GX_QueryCombatTestResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv GX_QueryCombatTestResHandler");
        ServersProtocolsForServer.Sync_GX_QueryCombatTestRes res = (ServersProtocolsForServer.Sync_GX_QueryCombatTestRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();
            
        // A null lookup means no pending request matches this ID, and the result is then
        // discarded.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        //返回结果
        if (null != messager)
        {
            // The result is delivered exactly as read from the message, which leaves its meaning
            // to the waiting caller.
            messager.receivedResponse(res.getResult()); 
        }
                    
        return HandlerAction.TERMINAL;
    }

}
