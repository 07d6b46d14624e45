/*
 * Wires the two month-card client requests, a query and a reward pick, into the controller. init
 * builds one handler object of each kind, registerProtoBufType ties each message id to its
 * protobuf type, and registerMessageHandler binds the same ids to facility handler factories that
 * wrap those objects. init must run before registerMessageHandler, or the factories are built
 * around null handlers.
 */
package com.jalrevex.corgi.server.gameserver.monthcard;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.monthcard.logic.CG_MonthCardPickRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.monthcard.logic.CG_MonthCardQueryReqHandler;

public class Logic_MonthCard
{
	private CG_MonthCardQueryReqHandler cg_MonthCardQueryReqHandler = null;
	private CG_MonthCardPickRewardReqHandler cg_MonthCardPickRewardReqHandler = null;
	
	public void init()
	{
		cg_MonthCardQueryReqHandler = new CG_MonthCardQueryReqHandler();
		cg_MonthCardPickRewardReqHandler = new CG_MonthCardPickRewardReqHandler();
	}
	
	public void registerProtoBufType(Controller controller)
	{
		// Each id here must match the id given to its handler in registerMessageHandler.
		controller.registerMessageLite(196815, GameProtocolsForClient.CG_MonthCardQueryReq.getDefaultInstance());
		controller.registerMessageLite(196817, GameProtocolsForClient.CG_MonthCardPickRewardReq.getDefaultInstance());
	}
	
	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196815, ServerUtil.getFacilityMessageHandlerFactory(cg_MonthCardQueryReqHandler));
		controller.addHandler(196817, ServerUtil.getFacilityMessageHandlerFactory(cg_MonthCardPickRewardReqHandler));
	}
}
