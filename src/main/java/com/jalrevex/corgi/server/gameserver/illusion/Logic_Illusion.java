/*
 * Connects the four illusion client requests to a Controller. init creates one handler object per
 * request type. registerProtoBufType maps each message id to its protobuf prototype so incoming
 * bytes can be parsed. registerMessageHandler maps the same ids to factories that wrap those
 * handler objects. init must run before registerMessageHandler, or the factories receive null
 * handlers.
 */
package com.jalrevex.corgi.server.gameserver.illusion;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.illusion.logic.CG_ActivateAndIllusionReqHandler;
import com.jalrevex.corgi.server.gameserver.illusion.logic.CG_ActivateIllusionReqHandler;
import com.jalrevex.corgi.server.gameserver.illusion.logic.CG_IllusionReqHandler;
import com.jalrevex.corgi.server.gameserver.illusion.logic.CG_QueryIllusionReqHandler;

public class Logic_Illusion
{
	private CG_QueryIllusionReqHandler cg_QueryIllusionReqHandler = null;
	private CG_ActivateIllusionReqHandler cg_ActivateIllusionReqHandler = null;
	private CG_IllusionReqHandler cg_IllusionReqHandler = null;
	private CG_ActivateAndIllusionReqHandler cg_ActivateAndIllusionReqHandler = null;

	public Logic_Illusion()
	{

	}

	/**
	 * Creates a fresh handler per request type; calling it again replaces the handlers but leaves
	 * any factories already registered pointing at the old ones.
	 */
	public void init()
	{
		cg_QueryIllusionReqHandler = new CG_QueryIllusionReqHandler();
		cg_ActivateIllusionReqHandler = new CG_ActivateIllusionReqHandler();
		cg_IllusionReqHandler = new CG_IllusionReqHandler();
		cg_ActivateAndIllusionReqHandler = new CG_ActivateAndIllusionReqHandler();
	}

	/**
	 * Each id here must equal the id used for the same request in registerMessageHandler, so a
	 * parsed message reaches the matching handler.
	 */
	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196886, GameProtocolsForClient.CG_QueryIllusionReq.getDefaultInstance());
		controller.registerMessageLite(196888, GameProtocolsForClient.CG_ActivateIllusionReq.getDefaultInstance());
		controller.registerMessageLite(196890, GameProtocolsForClient.CG_IllusionReq.getDefaultInstance());
		controller.registerMessageLite(196892, GameProtocolsForClient.CG_ActivateAndIllusionReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196886,
				ServerUtil.getFacilityMessageHandlerFactory(cg_QueryIllusionReqHandler));
		controller.addHandler(196888,
				ServerUtil.getFacilityMessageHandlerFactory(cg_ActivateIllusionReqHandler));
		controller.addHandler(196890, ServerUtil.getFacilityMessageHandlerFactory(cg_IllusionReqHandler));
		controller.addHandler(196892,
				ServerUtil.getFacilityMessageHandlerFactory(cg_ActivateAndIllusionReqHandler));
	}
}
