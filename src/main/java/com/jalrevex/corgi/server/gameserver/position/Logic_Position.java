/*
 * Wires the formation-related client requests into the message controller. init creates one
 * handler object per request type. registerProtoBufType maps each message id to the protobuf type
 * used to parse it, and registerMessageHandler maps the same ids to factories wrapping those
 * handler objects. init must run before registerMessageHandler, or the factories receive null
 * handlers. The ids in the two register methods must stay paired, since a message parsed under one
 * id is dispatched by that same id.
 */
package com.jalrevex.corgi.server.gameserver.position;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.position.logic.CG_ChangeLocationReqHandler;
import com.jalrevex.corgi.server.gameserver.position.logic.CG_EmBattleReqHandler;
import com.jalrevex.corgi.server.gameserver.position.logic.CG_OneClickPositionOffReqHandler;
import com.jalrevex.corgi.server.gameserver.position.logic.CG_OpenPositionReqHandler;
import com.jalrevex.corgi.server.gameserver.position.logic.CG_QueryPositionListReqHandler;
import com.jalrevex.corgi.server.gameserver.position.logic.CG_SetMasterPositionReqHandler;

public class Logic_Position
{
	/**
	 * Each field holds the single handler instance that serves every request of its type once init
	 * has run.
	 */
	private CG_ChangeLocationReqHandler cg_ChangeLocationReqHandler = null;
	private CG_EmBattleReqHandler		cg_EmBattleReqHandler		= null;
	private CG_OpenPositionReqHandler	cg_OpenPositionReqHandler	= null;
	private CG_QueryPositionListReqHandler	cg_QueryPositionListReqHandler	= null;
	private CG_SetMasterPositionReqHandler	cg_SetMasterPositionReqHandler	= null;
	private CG_OneClickPositionOffReqHandler	cg_OneClickPositionOffReqHandler	= null;
	
	public void init()
	{
		cg_ChangeLocationReqHandler = new CG_ChangeLocationReqHandler();
		cg_EmBattleReqHandler = new CG_EmBattleReqHandler();
		cg_OpenPositionReqHandler = new CG_OpenPositionReqHandler();
		cg_QueryPositionListReqHandler = new CG_QueryPositionListReqHandler();
		cg_SetMasterPositionReqHandler = new CG_SetMasterPositionReqHandler();
		cg_OneClickPositionOffReqHandler=new CG_OneClickPositionOffReqHandler();
	}
	
	public void registerProtoBufType(Controller controller)
	{
		// The default instance serves as the parse template for incoming messages carrying this
		// id.
		controller.registerMessageLite(196636, GameProtocolsForClient.CG_ChangeLocationReq.getDefaultInstance());
		controller.registerMessageLite(196634, GameProtocolsForClient.CG_EmBattleReq.getDefaultInstance());
		controller.registerMessageLite(196638, GameProtocolsForClient.CG_OpenPositionReq.getDefaultInstance());
		controller.registerMessageLite(196640, GameProtocolsForClient.CG_QueryPositionListReq.getDefaultInstance());
		controller.registerMessageLite(196632, GameProtocolsForClient.CG_SetMasterPositionReq.getDefaultInstance());
		controller.registerMessageLite(196902, GameProtocolsForClient.CG_OneClickPositionOffReq.getDefaultInstance());
	}
	
	public void registerMessageHandler(Controller controller)
	{
		// Each handler is wrapped by ServerUtil's facility factory rather than added directly.
		// Adding a request type means adding its field, creating it in init, and adding matching
		// lines here and in registerProtoBufType.
		controller.addHandler(196636, ServerUtil.getFacilityMessageHandlerFactory(cg_ChangeLocationReqHandler));
		controller.addHandler(196634, ServerUtil.getFacilityMessageHandlerFactory(cg_EmBattleReqHandler));
		controller.addHandler(196638, ServerUtil.getFacilityMessageHandlerFactory(cg_OpenPositionReqHandler));
		controller.addHandler(196640, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryPositionListReqHandler));
		controller.addHandler(196632, ServerUtil.getFacilityMessageHandlerFactory(cg_SetMasterPositionReqHandler));
		controller.addHandler(196902, ServerUtil.getFacilityMessageHandlerFactory(cg_OneClickPositionOffReqHandler));
	}
}
