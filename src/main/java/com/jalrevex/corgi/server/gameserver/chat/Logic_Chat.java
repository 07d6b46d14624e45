/*
 * Wires the chat dialog-close request into a Controller: init builds the handler,
 * registerProtoBufType binds message id 196851 to its protobuf type, and registerMessageHandler
 * binds the same id to a factory around that handler. init must run before registerMessageHandler,
 * or a null handler is passed to the factory.
 */
package com.jalrevex.corgi.server.gameserver.chat;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.chat.logic.CG_CloseChatMessageDialogReqHandler;

public class Logic_Chat
{
	private CG_CloseChatMessageDialogReqHandler cg_CloseChatMessageDialogReqHandler = null;

	public void init()
	{
		cg_CloseChatMessageDialogReqHandler = new CG_CloseChatMessageDialogReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196851, GameProtocolsForClient.CG_CloseChatMessageDialogReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196851, ServerUtil.getFacilityMessageHandlerFactory(cg_CloseChatMessageDialogReqHandler));
	}
}
