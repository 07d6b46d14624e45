/*
 * Handles a GM request to delete a group email by id and replies to the sender with a result code
 * and the request's callback.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGMUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_DeleteEmailReqHandler extends MessageHandler {

	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_DeleteEmailReqHandler.class);
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message) 
	{
		logger.info("Sync_XG_DeleteEmailReqHandler");
		ServersProtocolsForServer.Sync_XG_DeleteEmailGroupReq Sync_XG_DeleteEmailGroupReq = (ServersProtocolsForServer.Sync_XG_DeleteEmailGroupReq)message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_GX_DeleteEmailGroupRes.Builder builder = ServersProtocolsForServer.Sync_GX_DeleteEmailGroupRes.newBuilder();
		
		// Kept when the deletion call returns true; a false return switches it to 598033. No try
		// wraps the call, so an exception from it leaves this handler without sending a reply.
		int result = 598032; 
		if(!EmailGMUtil.delteGroupEmail(Sync_XG_DeleteEmailGroupReq.getEmailId()))
		{
			result = 598033;
		}
		
		builder.setCallback(Sync_XG_DeleteEmailGroupReq.getCallback());
		builder.setResult(result);
        ServerDataGS.transmitter.sendToServer(sender, 550434, builder.build());
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
