/*
 * Wires the client notice request into the message controller: init builds the handler,
 * registerProtoBufType ties the request message type to a numeric id, and registerMessageHandler
 * binds that same id to the handler. init must run before registerMessageHandler, or the factory
 * receives a null handler.
 */
package com.jalrevex.corgi.server.gameserver.notice;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.notice.logic.CG_NoticeReqHandler;

public class Logic_Notice
{
	private CG_NoticeReqHandler cg_NoticeReqHandler = null;

	public void init()
	{
		cg_NoticeReqHandler = new CG_NoticeReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		// register receive protocols from client
		controller.registerMessageLite(196683, GameProtocolsForClient.CG_NoticeReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		// register message handler to process different protobuf
		controller.addHandler(196683, ServerUtil.getFacilityMessageHandlerFactory(cg_NoticeReqHandler));
	}
}
