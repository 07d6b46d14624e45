package com.jalrevex.corgi.server.gameserver.exchangeCode;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.exchangeCode.logic.CG_ExchangeCodeReqHandler;

/**
 * Module of GameServer's three passes: the exchange code request 196655. The batches of the codes
 * arrive as config (ExchangeCodeConfigManager, registered by Main).
 */
public class Logic_ExchangeCode
{
	private CG_ExchangeCodeReqHandler cg_ExchangeCodeReqHandler = null;

	public void init()
	{
		cg_ExchangeCodeReqHandler = new CG_ExchangeCodeReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196655, GameProtocolsForClient.CG_ExchangeCodeReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196655, ServerUtil.getFacilityMessageHandlerFactory(cg_ExchangeCodeReqHandler));
	}
}
