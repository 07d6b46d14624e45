/*
 * Completes a pending player-info query: the callback sequence ID selects the SyncMessager in the
 * shared SyncClient. That messager receives the player info when the result code matches, or null
 * for any other result code.
 */
package com.jalrevex.corgi.server.syncclient;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryEfunPlayerInfoResHandler extends MessageHandler
{
	
    private static Logger logger = LoggerFactory.getLogger(QueryEfunPlayerInfoResHandler.class);
	private SyncClient syncClientP2Other = null;
	
	public QueryEfunPlayerInfoResHandler(SyncClient syncClient)
	{
		syncClientP2Other = syncClient;
	}
	
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		ServersProtocolsForServer.Sync_GX_EfunPlayerInfoRes request = (ServersProtocolsForServer.Sync_GX_EfunPlayerInfoRes)message.getProtoBufMessage();
		// The player ID is read for logging before the result is checked, so it is logged even for
		// failed replies.
		logger.info("recv EfunPlayerInfoRes playerId = {} ", request.getEfunPlayerInfo().getPlayerId());
		
		int sequenceID = request.getCallback();
		
		SyncMessager messager =  syncClientP2Other.getMessager(sequenceID);
		
		// This stays null unless the result matches, so a failure reaches the caller as a null
		// response rather than as no response.
		CommonProtocols.EfunPlayerInfo efunPlayerInfo = null;
		
		// Only 614416 counts as success; a result of 0, for example, leaves the info null.
		if (request.getResult() == 614416) 
		{
			efunPlayerInfo = request.getEfunPlayerInfo();
		}
		if (null != messager)
        {
			messager.receivedResponse(efunPlayerInfo);
        }
		return HandlerAction.TERMINAL;
	}
}
