/*
 * Wires the two settings feedback requests into a message Controller. init builds one handler
 * instance per request type, and registerProtoBufType maps each message id to its protobuf default
 * instance so incoming messages can be parsed. registerMessageHandler then binds the same ids to
 * factories wrapping those instances, so init must run first or null handlers get wrapped.
 */
package com.jalrevex.corgi.server.gameserver.setting;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.setting.logic.CG_SettingFeedbackReqHandler;
import com.jalrevex.corgi.server.gameserver.setting.logic.CG_SettingQueryFeedbackReqHandler;

public class Logic_Setting
{
	private CG_SettingFeedbackReqHandler cg_SettingFeedbackReqHandler = null;
	private CG_SettingQueryFeedbackReqHandler cg_SettingQueryFeedbackReqHandler = null;

	public void init()
	{
		cg_SettingFeedbackReqHandler = new CG_SettingFeedbackReqHandler();
		cg_SettingQueryFeedbackReqHandler = new CG_SettingQueryFeedbackReqHandler();

	}

	public void registerProtoBufType(Controller controller)
	{
		// Each id registered here pairs with the same id in registerMessageHandler.
		controller.registerMessageLite(196687, GameProtocolsForClient.CG_SettingFeedbackReq
				.getDefaultInstance());
		controller.registerMessageLite(196689, GameProtocolsForClient.CG_SettingQueryFeedbackReq
				.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196687, ServerUtil.getFacilityMessageHandlerFactory(cg_SettingFeedbackReqHandler));
		controller.addHandler(196689, ServerUtil.getFacilityMessageHandlerFactory(cg_SettingQueryFeedbackReqHandler));

	}
}
