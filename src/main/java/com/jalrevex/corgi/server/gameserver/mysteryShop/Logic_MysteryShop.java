/*
 * Wires the mystery shop's query, refresh and buy requests into the Controller. init creates one
 * handler of each kind. registerProtoBufType registers each message ID with its protobuf default
 * instance. registerMessageHandler maps the same IDs to those handlers, each wrapped by
 * ServerUtil.getFacilityMessageHandlerFactory. init must run before registerMessageHandler, since
 * until then the handler fields are null.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.mysteryShop.logic.CG_MysteryShopBuyReqHandler;
import com.jalrevex.corgi.server.gameserver.mysteryShop.logic.CG_MysteryShopQueryReqHandler;
import com.jalrevex.corgi.server.gameserver.mysteryShop.logic.CG_MysteryShopRefreshReqHandler;

public class Logic_MysteryShop
{
	private CG_MysteryShopQueryReqHandler cg_MysteryShopQueryReqHandler = null;
	private CG_MysteryShopRefreshReqHandler cg_MysteryShopRefreshReqHandler = null;
	private CG_MysteryShopBuyReqHandler cg_MysteryShopBuyReqHandler = null;
	
	public void init()
	{
		cg_MysteryShopQueryReqHandler = new CG_MysteryShopQueryReqHandler();
		cg_MysteryShopRefreshReqHandler = new CG_MysteryShopRefreshReqHandler();
		cg_MysteryShopBuyReqHandler = new CG_MysteryShopBuyReqHandler();
	}
	
	public void registerProtoBufType(Controller controller)
	{
		// The IDs here must match those in registerMessageHandler one to one, each ID tying a
		// request type to the handler of the same kind.
		controller.registerMessageLite(196673, GameProtocolsForClient.CG_MysteryShopQueryReq.getDefaultInstance());
		controller.registerMessageLite(196675, GameProtocolsForClient.CG_MysteryShopRefreshReq.getDefaultInstance());
		controller.registerMessageLite(196677, GameProtocolsForClient.CG_MysteryShopBuyReq.getDefaultInstance());
	}
	
	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196673, ServerUtil.getFacilityMessageHandlerFactory(cg_MysteryShopQueryReqHandler));
		controller.addHandler(196675, ServerUtil.getFacilityMessageHandlerFactory(cg_MysteryShopRefreshReqHandler));
		controller.addHandler(196677, ServerUtil.getFacilityMessageHandlerFactory(cg_MysteryShopBuyReqHandler));
	}
}
