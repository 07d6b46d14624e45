/*
 * Connects the diner renewal request to a Controller: init creates the handler, then message id
 * 196659 is registered both as a protobuf type and as a handler factory wrapping it, so init must
 * precede registerMessageHandler.
 */
package com.jalrevex.corgi.server.gameserver.diner;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.diner.logic.CG_RenewDinerReqHandler;

public class Logic_Diner
{
	private CG_RenewDinerReqHandler cg_RenewDinerReqHandler = null;

	public void init()
	{
		cg_RenewDinerReqHandler = new CG_RenewDinerReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196659, GameProtocolsForClient.CG_RenewDinerReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196659, ServerUtil.getFacilityMessageHandlerFactory(cg_RenewDinerReqHandler));
	}
}
