/*
 * Wires the sell-item request into the message controller. init creates the handler,
 * registerProtoBufType maps message id 196667 to CG_SellItemReq for parsing, and
 * registerMessageHandler routes the same id to that handler, so init must run before
 * registerMessageHandler.
 */
package com.jalrevex.corgi.server.gameserver.sell;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.sell.logic.CG_SellItemReqHandler;

public class Logic_Sell
{
	//CG_SellItemReq
	private CG_SellItemReqHandler cg_SellItemReqHandler = null;
	
	public void init()
	{
		cg_SellItemReqHandler = new CG_SellItemReqHandler();
	}
	
	public void registerProtoBufType(Controller controller)
	{	
		// CG_SellItemReq
		controller.registerMessageLite(196667, GameProtocolsForClient.CG_SellItemReq.getDefaultInstance());
	}
	
	public void registerMessageHandler(Controller controller)
	{	
		// CG_SellItemReq
		controller.addHandler(196667, ServerUtil.getFacilityMessageHandlerFactory(cg_SellItemReqHandler));
	}
}
