/*
 * Wires the two purchase request handlers into a Controller: one for the client's purchase request
 * message and one for the server-to-server channel purchase message. Each is bound to a numeric
 * id, used both when registering its protobuf prototype and when adding its handler. init() must
 * run before registerMessageHandler, because the handler fields start null and are only created
 * there.
 */
package com.jalrevex.corgi.server.gameserver.purchase;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.purchase.logic.CG_PurchaseReqHandler;
import com.jalrevex.corgi.server.gameserver.purchase.logic.ChannelPurchaseCallbackReqHandler;

public class Logic_Purchase
{
	private CG_PurchaseReqHandler cg_PurchaseReqHandler = null;
    private ChannelPurchaseCallbackReqHandler channelPurchaseReqHandler = null;
	public void init()
	{
		cg_PurchaseReqHandler = new CG_PurchaseReqHandler();
        channelPurchaseReqHandler = new ChannelPurchaseCallbackReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196799, GameProtocolsForClient.CG_ApplePurchaseReq.getDefaultInstance());
        controller.registerMessageLite(544880, ServersProtocolsForServer.ChannelPurchaseReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196799, ServerUtil.getFacilityMessageHandlerFactory(cg_PurchaseReqHandler));
        controller.addHandler(544880, ServerUtil.getFacilityMessageHandlerFactory(channelPurchaseReqHandler));
    }
}
