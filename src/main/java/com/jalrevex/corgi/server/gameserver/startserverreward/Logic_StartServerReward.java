/*
 * Connects the start-server reward pick request to a Controller. init creates the request handler.
 * registerProtoBufType maps message id 196769 to the request's default instance, and
 * registerMessageHandler binds that same id to a facility factory that wraps the handler. init
 * must run before registerMessageHandler, because the constructor leaves the handler null.
 */
package com.jalrevex.corgi.server.gameserver.startserverreward;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.startserverreward.logic.CG_PickStartServerRewardReqHandler;

public class Logic_StartServerReward
{
	private CG_PickStartServerRewardReqHandler cg_PickStartServerRewardReqHandler;

	public Logic_StartServerReward()
	{
		this.cg_PickStartServerRewardReqHandler = null;
	}

	public void init()
	{
		this.cg_PickStartServerRewardReqHandler = new CG_PickStartServerRewardReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		// protocol id of CG_PickStartServerRewardReq
		controller.registerMessageLite(196769, GameProtocolsForClient.CG_PickStartServerRewardReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196769, ServerUtil.getFacilityMessageHandlerFactory(cg_PickStartServerRewardReqHandler));
	}
}
