/*
 * Wires the wolf smoke feature's seven client request types into a Controller. init builds one
 * handler object per request, registerProtoBufType binds each numeric message id to the default
 * instance of its protobuf request type, and registerMessageHandler binds the same id to a handler
 * factory wrapping the matching handler object. The ids in the two register methods must stay
 * paired one to one. init must run before registerMessageHandler so the fields handed to the
 * factories are no longer null.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.shop.CG_BuyWolfSmokeShopReqHandler;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.shop.CG_QueryWolfSmokeShopReqHandler;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.shop.CG_RefreshWolfSmokeShopReqHandler;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.system.CG_CombatWolfSmokeReqHandler;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.system.CG_JoinWolfSmokeReqHandler;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.system.CG_QueryWolfSmokeReqHandler;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.system.CG_ResetWolfSmokeReqHandler;

public class Logic_WolfSmoke
{
	/**
	 * Each handler field holds null until init runs; after that it is the instance passed to the
	 * factory for its message id.
	 */
	private CG_BuyWolfSmokeShopReqHandler cg_BuyWolfSmokeShopReqHandler = null;

	private CG_QueryWolfSmokeShopReqHandler cg_QueryWolfSmokeShopReqHandler = null;

	private CG_RefreshWolfSmokeShopReqHandler cg_RefreshWolfSmokeShopReqHandler = null;

	private CG_CombatWolfSmokeReqHandler cG_CombatWolfSmokeReqHandler = null;

	private CG_JoinWolfSmokeReqHandler cG_JoinWolfSmokeReqHandler = null;

	private CG_QueryWolfSmokeReqHandler cG_QueryWolfSmokeReqHandler = null;

	private CG_ResetWolfSmokeReqHandler cG_ResetWolfSmokeReqHandler = null;

	/**
	 * Creates a fresh handler for every request type, overwriting any instances from an earlier
	 * call.
	 */
	public void init()
	{
		cg_BuyWolfSmokeShopReqHandler = new CG_BuyWolfSmokeShopReqHandler();
		cg_QueryWolfSmokeShopReqHandler = new CG_QueryWolfSmokeShopReqHandler();
		cg_RefreshWolfSmokeShopReqHandler = new CG_RefreshWolfSmokeShopReqHandler();
		cG_CombatWolfSmokeReqHandler = new CG_CombatWolfSmokeReqHandler();
		cG_JoinWolfSmokeReqHandler = new CG_JoinWolfSmokeReqHandler();
		cG_QueryWolfSmokeReqHandler = new CG_QueryWolfSmokeReqHandler();
		cG_ResetWolfSmokeReqHandler = new CG_ResetWolfSmokeReqHandler();
	}

	/**
	 * Registers the protobuf type for each message id so an incoming message with that id can be
	 * parsed as that request; every id here must match the id given to addHandler for the same
	 * request.
	 */
	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196837, GameProtocolsForClient.CG_BuyWolfSmokeShopReq.getDefaultInstance());
		controller.registerMessageLite(196833, GameProtocolsForClient.CG_QueryWolfSmokeShopReq.getDefaultInstance());
		controller.registerMessageLite(196835, GameProtocolsForClient.CG_RefreshWolfSmokeShopReq.getDefaultInstance());
		controller.registerMessageLite(196829, GameProtocolsForClient.CG_CombatWolfSmokeReq.getDefaultInstance());
		controller.registerMessageLite(196821, GameProtocolsForClient.CG_JoinWolfSmokeReq.getDefaultInstance());
		controller.registerMessageLite(196831, GameProtocolsForClient.CG_QueryWolfSmokeReq.getDefaultInstance());
		controller.registerMessageLite(196827, GameProtocolsForClient.CG_ResetWolfSmokeReq.getDefaultInstance());
	}

	/**
	 * Maps each message id to a factory around its handler; the fields are read here, so init must
	 * have been called first or null is passed instead of a handler.
	 */
	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196837, ServerUtil.getFacilityMessageHandlerFactory(cg_BuyWolfSmokeShopReqHandler));
		controller.addHandler(196833, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryWolfSmokeShopReqHandler));
		controller.addHandler(196835, ServerUtil.getFacilityMessageHandlerFactory(cg_RefreshWolfSmokeShopReqHandler));
		controller.addHandler(196829, ServerUtil.getFacilityMessageHandlerFactory(cG_CombatWolfSmokeReqHandler));
		controller.addHandler(196821, ServerUtil.getFacilityMessageHandlerFactory(cG_JoinWolfSmokeReqHandler));
		controller.addHandler(196831, ServerUtil.getFacilityMessageHandlerFactory(cG_QueryWolfSmokeReqHandler));
		controller.addHandler(196827, ServerUtil.getFacilityMessageHandlerFactory(cG_ResetWolfSmokeReqHandler));
	}

}
