/*
 * Registers the sign-in request (message id 196685) with a Controller, both its protobuf prototype
 * and a facility handler wrapping the single CG_SignInReqHandler.
 */
package com.jalrevex.corgi.server.gameserver.sign;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.sign.logic.CG_SignInReqHandler;

public class Logic_Sign
{
	private CG_SignInReqHandler cg_SignInReqHandler = null;

	public void init()
	{
		cg_SignInReqHandler = new CG_SignInReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196685, GameProtocolsForClient.CG_SignInReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		// Wraps the field that init sets, so init must run first or a null handler gets wrapped.
		controller.addHandler(196685, ServerUtil.getFacilityMessageHandlerFactory(cg_SignInReqHandler));
	}
}
