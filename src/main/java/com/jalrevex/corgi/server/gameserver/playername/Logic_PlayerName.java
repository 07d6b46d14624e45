/*
 * Wires the player name feature into a Controller. init creates both request handlers,
 * registerProtoBufType binds each message id to its protobuf default instance, and
 * registerMessageHandler binds the same ids to factories wrapping those handlers. init must run
 * before registerMessageHandler, or the factories receive null handlers.
 */
package com.jalrevex.corgi.server.gameserver.playername;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.playername.logic.CG_FetchRandomPlayerNamesReqHandler;
import com.jalrevex.corgi.server.gameserver.playername.logic.CG_SetPlayerNameReqHandler;

public class Logic_PlayerName
{
	/**
	 * Both handlers stay null until init runs.
	 */
	private CG_FetchRandomPlayerNamesReqHandler cg_FetchRandomPlayerNamesReqHandler = null;
	private CG_SetPlayerNameReqHandler cG_SetPlayerNameReqHandler = null;
	
	public void init()
	{
		cg_FetchRandomPlayerNamesReqHandler = new CG_FetchRandomPlayerNamesReqHandler();
		cG_SetPlayerNameReqHandler = new CG_SetPlayerNameReqHandler();
	}
	
	public void registerProtoBufType(Controller controller)
	{
		// These ids must match the ones in registerMessageHandler: 196734 for fetching random
		// names and 196736 for setting a name.
		controller.registerMessageLite(196734, GameProtocolsForClient.CG_FetchRandomPlayerNamesReq.getDefaultInstance());
		controller.registerMessageLite(196736, GameProtocolsForClient.CG_SetPlayerNameReq.getDefaultInstance());
	}
	
	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196734,
				ServerUtil.getFacilityMessageHandlerFactory(cg_FetchRandomPlayerNamesReqHandler));
		controller.addHandler(196736,
				ServerUtil.getFacilityMessageHandlerFactory(cG_SetPlayerNameReqHandler));
	}
}
