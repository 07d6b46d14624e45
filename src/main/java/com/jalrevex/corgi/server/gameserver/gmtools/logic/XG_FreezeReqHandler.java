/*
 * Freezes or unfreezes a player through FreezeMgr according to the request's operation type, and
 * sends no reply.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.gmtools.freeze.FreezeMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XG_FreezeReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(XG_FreezeReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode serverNode, Protocol message)
	{
		logger.info("recv Sync_XG_FreezeReq.");
		ServersProtocolsForServer.XG_FreezeReq freezeReq = (ServersProtocolsForServer.XG_FreezeReq)message.getProtoBufMessage();
		// Operation types other than FreezeMgr.FREEZE and FreezeMgr.UNFREEZE match neither branch
		// and do nothing. The freeze time is read only for a freeze.
		if(freezeReq.getOpType() == FreezeMgr.FREEZE)
		{
			FreezeMgr.getInstance().freeze(freezeReq.getPlayerId(), freezeReq.getFreezeTime());
		}else if(freezeReq.getOpType() == FreezeMgr.UNFREEZE){
			FreezeMgr.getInstance().unfreeze(freezeReq.getPlayerId());
		}
		return HandlerAction.TERMINAL;
	}
}
