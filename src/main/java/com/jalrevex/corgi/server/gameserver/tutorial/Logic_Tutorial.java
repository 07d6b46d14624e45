/*
 * Wires the three tutorial request handlers into a Controller. init creates one handler instance
 * of each kind. registerProtoBufType binds each numeric message id to its protobuf request
 * prototype, and registerMessageHandler binds the same ids to handler factories built from those
 * instances. init must run before registerMessageHandler: the handler fields start as null and
 * would otherwise reach ServerUtil.getFacilityMessageHandlerFactory as null.
 */
package com.jalrevex.corgi.server.gameserver.tutorial;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.tutorial.logic.CG_TutorialCompleteReqHandler;
import com.jalrevex.corgi.server.gameserver.tutorial.logic.CG_TutorialGetAvatarAndSetPlayerNameReqHandler;
import com.jalrevex.corgi.server.gameserver.tutorial.logic.CG_TutorialNoviceCombatReqHandler;

public class Logic_Tutorial
{
	private CG_TutorialGetAvatarAndSetPlayerNameReqHandler cg_GetTutorialAvatarAndSetPlayerNameReqHandler	= null;
	private CG_TutorialCompleteReqHandler cg_CompleteTutorialReqHandler										= null;
	private CG_TutorialNoviceCombatReqHandler cg_NoviceCombatReqHandler										= null;
	
	public void init()
	{
		cg_GetTutorialAvatarAndSetPlayerNameReqHandler = new CG_TutorialGetAvatarAndSetPlayerNameReqHandler();
		cg_CompleteTutorialReqHandler = new CG_TutorialCompleteReqHandler();
		cg_NoviceCombatReqHandler = new CG_TutorialNoviceCombatReqHandler();
	}

	/**
	 * Each id here is paired with the same id in registerMessageHandler, which ties a request type
	 * to its handler.
	 */
	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196747,			GameProtocolsForClient.CG_GetTutorialAvatarAndSetPlayerNameReq.getDefaultInstance());
		controller.registerMessageLite(196749,			GameProtocolsForClient.CG_CompleteTutorialReq.getDefaultInstance());
		controller.registerMessageLite(196751,			GameProtocolsForClient.CG_NoviceCombatReq.getDefaultInstance());
	}

	/**
	 * Reuses the single instances made in init, so the factory for an id wraps the same handler
	 * object on every registration.
	 */
	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196747,					ServerUtil.getFacilityMessageHandlerFactory(cg_GetTutorialAvatarAndSetPlayerNameReqHandler));
		controller.addHandler(196749,					ServerUtil.getFacilityMessageHandlerFactory(cg_CompleteTutorialReqHandler));
		controller.addHandler(196751,					ServerUtil.getFacilityMessageHandlerFactory(cg_NoviceCombatReqHandler));
	}
}
