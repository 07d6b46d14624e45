/*
 * Creates the friend-campaign request handlers and binds them to a message controller. init makes
 * one handler per request type. registerProtoBufType tells the controller which protobuf message
 * to decode for each numeric message id, and registerMessageHandler maps the same ids to those
 * handlers, wrapped by ServerUtil's factory. init must run before registerMessageHandler, or the
 * factory receives null handlers.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.friendcampaign.logic.CG_CombatFriendCampaignReqHandler;
import com.jalrevex.corgi.server.gameserver.friendcampaign.logic.CG_JoinFriendCampaignReqHandler;
import com.jalrevex.corgi.server.gameserver.friendcampaign.logic.CG_QueryFriendCampaignHelpPlayerInfoReqHandler;
import com.jalrevex.corgi.server.gameserver.friendcampaign.logic.CG_QueryFriendCampaignReqHandler;
import com.jalrevex.corgi.server.gameserver.friendcampaign.logic.CG_ResetFriendCampaignReqHandler;

public class Logic_FriendCampaign
{
	/**
	 * Each handler field stays null until init runs.
	 */
	private CG_CombatFriendCampaignReqHandler cG_CombatFriendCampaignReqHandler = null;
	private CG_JoinFriendCampaignReqHandler cG_JoinFriendCampaignReqHandler = null;
	private CG_QueryFriendCampaignReqHandler cG_QueryFriendCampaignReqHandler = null;
	private CG_ResetFriendCampaignReqHandler cG_ResetFriendCampaignReqHandler = null;
	private CG_QueryFriendCampaignHelpPlayerInfoReqHandler cG_QueryFriendCampaignHelpPlayerInfoReqHandler = null;

	public void init()
	{
		cG_CombatFriendCampaignReqHandler = new CG_CombatFriendCampaignReqHandler();
		cG_JoinFriendCampaignReqHandler = new CG_JoinFriendCampaignReqHandler();
		cG_QueryFriendCampaignReqHandler = new CG_QueryFriendCampaignReqHandler();
		cG_ResetFriendCampaignReqHandler = new CG_ResetFriendCampaignReqHandler();
		cG_QueryFriendCampaignHelpPlayerInfoReqHandler = new CG_QueryFriendCampaignHelpPlayerInfoReqHandler();
	}

	public void registerProtoBufType(com.jalrevex.corgi.core.Controller controller)
	{
		// These ids must match the ones in registerMessageHandler one to one; an id that appears
		// in only one of the two methods leaves that request without a decoder or without a
		// handler.
		controller.registerMessageLite(196870, GameProtocolsForClient.CG_CombatFriendCampaignReq.getDefaultInstance());
		controller.registerMessageLite(196866, GameProtocolsForClient.CG_JoinFriendCampaignReq.getDefaultInstance());
		controller.registerMessageLite(196872, GameProtocolsForClient.CG_QueryFriendCampaignReq.getDefaultInstance());
		controller.registerMessageLite(196868, GameProtocolsForClient.CG_ResetFriendCampaignReq.getDefaultInstance());
		controller.registerMessageLite(196884, GameProtocolsForClient.CG_QueryFriendCampaignHelpPlayerInfoReq.getDefaultInstance());
	}
	
	public void registerMessageHandler(Controller controller)
	{
		// Each id here gets the handler for the same request type whose message was registered
		// under that id in registerProtoBufType.
		controller.addHandler(196870, ServerUtil.getFacilityMessageHandlerFactory(cG_CombatFriendCampaignReqHandler));
		controller.addHandler(196866, ServerUtil.getFacilityMessageHandlerFactory(cG_JoinFriendCampaignReqHandler));
		controller.addHandler(196872, ServerUtil.getFacilityMessageHandlerFactory(cG_QueryFriendCampaignReqHandler));
		controller.addHandler(196868, ServerUtil.getFacilityMessageHandlerFactory(cG_ResetFriendCampaignReqHandler));
		controller.addHandler(196884, ServerUtil.getFacilityMessageHandlerFactory(cG_QueryFriendCampaignHelpPlayerInfoReqHandler));
	}
}
