/*
 * Registers the beast request handlers with the message controller. For each of seven requests,
 * init binds the request's protobuf default instance and a handler wrapped by ServerUtil's
 * facility factory to the same numeric message id. Each handler object is created once here and
 * passed to the factory. Ids go up by two, from 197088 to 197100. The handlers shown reply with
 * the next odd id: activate uses 197088 and replies 197089, and breakthrough uses 197094 and
 * replies 197095. init has to run with the controller before those messages are dispatched.
 */
package com.jalrevex.corgi.server.gameserver.beast;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.beast.logic.CG_ActiveBeastReqHandler;
import com.jalrevex.corgi.server.gameserver.beast.logic.CG_BeastBreakthoughtReqHandler;
import com.jalrevex.corgi.server.gameserver.beast.logic.CG_BeastExchangeShopReqHandler;
import com.jalrevex.corgi.server.gameserver.beast.logic.CG_BeastLevelUpReqHandler;
import com.jalrevex.corgi.server.gameserver.beast.logic.CG_EquipBeastPartReqHandler;
import com.jalrevex.corgi.server.gameserver.beast.logic.CG_QueryBeastExchangeShopReqHandler;
import com.jalrevex.corgi.server.gameserver.beast.logic.CG_RefreshBeastExchangeShopReqHandler;

public class Logic_Beast
{
	public void init(Controller controller)
	{
		CG_ActiveBeastReqHandler activeBeastReqHandler = new CG_ActiveBeastReqHandler();
		// The id given to registerMessageLite must match the one given to addHandler just below
		// it. Otherwise this request type is bound to a different handler or to none.
		controller.registerMessageLite(197088, GameProtocolsForClient.CG_ActiveBeastReq.getDefaultInstance());
		controller.addHandler(197088, ServerUtil.getFacilityMessageHandlerFactory(activeBeastReqHandler));

		CG_EquipBeastPartReqHandler equipBeastPartReqHandler = new CG_EquipBeastPartReqHandler();
		controller.registerMessageLite(197090, GameProtocolsForClient.CG_EquipBeastPartReq.getDefaultInstance());
		controller.addHandler(197090, ServerUtil.getFacilityMessageHandlerFactory(equipBeastPartReqHandler));

		CG_BeastLevelUpReqHandler beastLevelUpReqHandler = new CG_BeastLevelUpReqHandler();
		controller.registerMessageLite(197092, GameProtocolsForClient.CG_BeastLevelUpReq.getDefaultInstance());
		controller.addHandler(197092, ServerUtil.getFacilityMessageHandlerFactory(beastLevelUpReqHandler));

		CG_BeastBreakthoughtReqHandler beastBreakthoughtReqHandler = new CG_BeastBreakthoughtReqHandler();
		controller.registerMessageLite(197094, GameProtocolsForClient.CG_BeastBreakthoughtReq.getDefaultInstance());
		controller.addHandler(197094, ServerUtil.getFacilityMessageHandlerFactory(beastBreakthoughtReqHandler));

		CG_QueryBeastExchangeShopReqHandler queryBeastExchangeShopReqHandler = new CG_QueryBeastExchangeShopReqHandler();
		controller.registerMessageLite(197096, GameProtocolsForClient.CG_QueryBeastExchangeShopReq.getDefaultInstance());
		controller.addHandler(197096, ServerUtil.getFacilityMessageHandlerFactory(queryBeastExchangeShopReqHandler));

		CG_BeastExchangeShopReqHandler beastExchangeShopReqHandler = new CG_BeastExchangeShopReqHandler();
		controller.registerMessageLite(197098, GameProtocolsForClient.CG_BeastExchangeShopReq.getDefaultInstance());
		controller.addHandler(197098, ServerUtil.getFacilityMessageHandlerFactory(beastExchangeShopReqHandler));

		// The refresh-shop request takes the last id, 197100; a new beast message would follow
		// from here.
		CG_RefreshBeastExchangeShopReqHandler refreshBeastExchangeShopReqHandler = new CG_RefreshBeastExchangeShopReqHandler();
		controller.registerMessageLite(197100, GameProtocolsForClient.CG_RefreshBeastExchangeShopReq.getDefaultInstance());
		controller.addHandler(197100, ServerUtil.getFacilityMessageHandlerFactory(refreshBeastExchangeShopReqHandler));
	}
}
