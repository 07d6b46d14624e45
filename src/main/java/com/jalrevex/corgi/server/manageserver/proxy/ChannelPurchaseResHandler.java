/*
 * Completes a waiting synchronous request when a channel purchase response arrives from another
 * server. The response's callback number is used to look up the pending messager in the sync
 * client given to the constructor, and that messager is handed the response.
 */
package com.jalrevex.corgi.server.manageserver.proxy;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.syncclient.SyncClient;
import com.jalrevex.corgi.server.syncclient.SyncMessager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChannelPurchaseResHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(ChannelPurchaseResHandler.class);
	private SyncClient syncClientP2Other = null;
	
	public ChannelPurchaseResHandler(SyncClient syncClientP2Other) 
	{		
		this.syncClientP2Other = syncClientP2Other;
	}
	
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		ServersProtocolsForServer.ChannelPurchaseRes req = (ServersProtocolsForServer.ChannelPurchaseRes) message.getProtoBufMessage();
		int sequeue = req.getCallBack();
		logger.debug("recv ChannelPurchaseResHandler " + sequeue);
		// If nothing is registered under this callback number, the response is dropped without any
		// log beyond the debug line. The handler still returns TERMINAL in that case.
		SyncMessager syncMessager = syncClientP2Other.getMessager(sequeue);
		if (null != syncMessager) 
		{
			syncMessager.receivedResponse(req);
		}
		//返回TERMINAL,消息处理链中止
		return HandlerAction.TERMINAL;
	}
}
