/*
 * Wires the arena player-info query into the controller: init creates the request handler, then
 * the message type and the handler are registered under the same id. init must run before
 * registerMessageHandler, or the factory gets a null handler.
 */
package com.jalrevex.corgi.server.gameserver.arena;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.arena.logic.CG_QueryArenaPlayerInfoReqHandler;

public class Logic_Arena
{
	private CG_QueryArenaPlayerInfoReqHandler cg_QueryArenaPlayerInfoReqHandler = null;

	public void init()
	{
		cg_QueryArenaPlayerInfoReqHandler = new CG_QueryArenaPlayerInfoReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196728, GameProtocolsForClient.CG_QueryArenaPlayerInfoReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196728, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryArenaPlayerInfoReqHandler));
	}
}
