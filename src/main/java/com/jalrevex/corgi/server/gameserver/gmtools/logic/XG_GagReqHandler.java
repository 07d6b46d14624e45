/*
 * Applies or lifts a chat gag through GagMgr, targeting either a device udid or a player id, and
 * sends no reply.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.chat.data.GagMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XG_GagReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(XG_GagReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		logger.info("recv Sync_XG_GagReqHandler.");
		ServersProtocolsForServer.XG_GagReq gagReq = (ServersProtocolsForServer.XG_GagReq)message.getProtoBufMessage();
		// gag type 0 targets a device udid, any other type a player id
		if(gagReq.getIsGag())
		{
			// A false isGag takes the release branch instead, where the gag time is not read.
			if( gagReq.getGagType() == 0)
				GagMgr.getInstance().gag(gagReq.getUdid(), gagReq.getGagTime());
			else
				GagMgr.getInstance().gag(gagReq.getPlayerId(), gagReq.getGagTime());
		}else {
			// The release branch chooses between udid and player id with the same type check as
			// the gag branch.
			if( gagReq.getGagType() == 0)
				GagMgr.getInstance().release(gagReq.getUdid());
			else
				GagMgr.getInstance().release(gagReq.getPlayerId());
		}
		return HandlerAction.TERMINAL;
	}
}
