/*
 * Connects five client request types for goods (listing, buying, special buying, consuming items,
 * and buy-and-use) to their handler objects. init builds the handlers, registerProtoBufType tells
 * the controller which protobuf type each numeric message id parses into, and
 * registerMessageHandler routes each id to its handler through a facility factory.
 * registerMessageHandler reads the handler fields, so init must run first, or null fields are
 * passed to the factories.
 */
package com.jalrevex.corgi.server.gameserver.goods;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.goods.logic.CG_BuyAndUseReqHandler;
import com.jalrevex.corgi.server.gameserver.goods.logic.CG_BuyGoodsReqHandler;
import com.jalrevex.corgi.server.gameserver.goods.logic.CG_BuySpecialGoodsReqHandler;
import com.jalrevex.corgi.server.gameserver.goods.logic.CG_ConsumeItemReqHandler;
import com.jalrevex.corgi.server.gameserver.goods.logic.CG_QueryGoodsListReqHandler;

public class Logic_Goods 
{
	/**
	 * Each field holds one handler. All five stay null until init assigns them.
	 */
	private CG_QueryGoodsListReqHandler cg_QueryGoodsListReqHandler = null;
	private CG_BuyGoodsReqHandler cg_BuyGoodsReqHandler = null;
	private CG_BuySpecialGoodsReqHandler cg_BuySpecialGoodsReqHandler = null;
	private CG_ConsumeItemReqHandler cg_ConsumeItemReqHandler = null;
	private CG_BuyAndUseReqHandler cg_BuyAndUseReqHandler = null;
	
	public void init()
	{
		cg_QueryGoodsListReqHandler = new CG_QueryGoodsListReqHandler();
		cg_BuyGoodsReqHandler = new CG_BuyGoodsReqHandler();
		cg_BuySpecialGoodsReqHandler = new CG_BuySpecialGoodsReqHandler();
		cg_ConsumeItemReqHandler = new CG_ConsumeItemReqHandler();
		cg_BuyAndUseReqHandler = new CG_BuyAndUseReqHandler();
	}

	/**
	 * Each id registered here must also be used in registerMessageHandler. If the two lists drift
	 * apart, a message is parsed but has no handler, or has a handler but no parser.
	 */
	public void registerProtoBufType(Controller controller)
	{
		
		controller.registerMessageLite(196669, GameProtocolsForClient.CG_QueryGoodsListReq.getDefaultInstance());
		controller.registerMessageLite(196671, GameProtocolsForClient.CG_BuyGoodsReq.getDefaultInstance());
		controller.registerMessageLite(196841, GameProtocolsForClient.CG_BuySpecialGoodsReq.getDefaultInstance());
		controller.registerMessageLite(196732,GameProtocolsForClient.CG_ConsumeItemReq. getDefaultInstance());
		controller.registerMessageLite(196730,GameProtocolsForClient.CG_BuyAndUseReq. getDefaultInstance());
	}
	public void registerMessageHandler(Controller controller)
	{
		// Each handler is wrapped by ServerUtil's facility factory rather than registered
		// directly.
		controller.addHandler(196669, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryGoodsListReqHandler));
		controller.addHandler(196671, ServerUtil.getFacilityMessageHandlerFactory(cg_BuyGoodsReqHandler));
		controller.addHandler(196841, ServerUtil.getFacilityMessageHandlerFactory(cg_BuySpecialGoodsReqHandler));
		controller.addHandler(196732, ServerUtil.getFacilityMessageHandlerFactory(cg_ConsumeItemReqHandler));
		controller.addHandler(196730, ServerUtil.getFacilityMessageHandlerFactory(cg_BuyAndUseReqHandler));
	}
	
}
