/*
 * Receives a system message from another server and hands its text to FlowMessageMgr for
 * broadcast, sending no reply.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XF_SendSystemMsgReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(XF_SendSystemMsgReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode fromWhichServer, Protocol message)
	{
		logger.info("");
		ServersProtocolsForServer.Sync_XF_SendSystemMsgReq req = (ServersProtocolsForServer.Sync_XF_SendSystemMsgReq) message.getProtoBufMessage();
		String msg = req.getMsg();
		// Only the message text is read from the request; the sending server node is not used and
		// no result is reported back.
		FlowMessageMgr.getInstance().prepareBrodcastSystemMessage(msg);
		return HandlerAction.TERMINAL;
	}
}
