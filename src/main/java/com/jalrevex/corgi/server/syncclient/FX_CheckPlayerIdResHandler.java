/*
 * Matches a check-player-id reply to its pending SyncMessager by the callback sequence ID held in
 * the shared SyncClient. It completes that messager with a boolean taken from the result code.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FX_CheckPlayerIdResHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(FX_CheckPlayerIdResHandler.class);

    private SyncClient syncClientP2Other = null;

    public FX_CheckPlayerIdResHandler(SyncClient syncClientP2Other)
    {
        this.syncClientP2Other = syncClientP2Other;
    }

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv CheckPlayerIdres...");
        ServersProtocolsForServer.Sync_FX_CheckPlayerIdRes res = (ServersProtocolsForServer.Sync_FX_CheckPlayerIdRes) message.getProtoBufMessage();
        int sequenceID = res.getCallback();
        
        // The lookup returns null when no request is waiting under this ID, and the reply is then
        // ignored.
        SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
        if (null != messager)
        {
            // This is true only when the result equals 544883; a result of 544884, for example,
            // delivers false.
            messager.receivedResponse(res.getResult() == 544883);
        }
        
        return HandlerAction.TERMINAL;
    }
}
