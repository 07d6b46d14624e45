/*
 * Connects the qin info requests to a Controller. init creates one handler object per client
 * request. registerProtoBufType ties each message id to its protobuf default instance.
 * registerMessageHandler binds the same ids to those handlers, each wrapped by ServerUtil's
 * facility handler factory. Each id must match between the two registration methods, and init must
 * run before registerMessageHandler.
 */
package com.jalrevex.corgi.server.gameserver.qininfo;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.qininfo.logic.CG_AnswerQinInfoHandler;
import com.jalrevex.corgi.server.gameserver.qininfo.logic.CG_GetQinInfoContinueRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.qininfo.logic.CG_QueryQinInfoRankReqHandler;
import com.jalrevex.corgi.server.gameserver.qininfo.logic.CG_QueryQinInfoReqHandler;

public class Logic_QinInfo
{
	/**
	 * The handler fields stay null until init runs, and only registerMessageHandler reads them.
	 */
	private CG_AnswerQinInfoHandler 								cg_AnswerQinInfoHandler = null;
	private CG_GetQinInfoContinueRewardReqHandler 	cg_GetQinInfoContinueRewardReqHandler = null;
	private CG_QueryQinInfoRankReqHandler 				cg_QueryQinInfoRankReqHandler = null;
	private CG_QueryQinInfoReqHandler 						cg_QueryQinInfoReqHandler = null;
	public Logic_QinInfo()
	{
	}

	/**
	 * Call this before registerMessageHandler; otherwise the factory receives null handlers.
	 */
	public void init()
	{
		cg_AnswerQinInfoHandler = new CG_AnswerQinInfoHandler();
		cg_GetQinInfoContinueRewardReqHandler = new CG_GetQinInfoContinueRewardReqHandler();
		cg_QueryQinInfoRankReqHandler = new CG_QueryQinInfoRankReqHandler();
		cg_QueryQinInfoReqHandler = new CG_QueryQinInfoReqHandler();
	}

	/**
	 * Each id here must be repeated in registerMessageHandler, so that a request of that type has
	 * both a registered message type and a handler.
	 */
	public void registerProtoBufType(Controller controller)
	{
		// qininfo
		controller.registerMessageLite(196845, GameProtocolsForClient.CG_AnswerQinInfoReq.getDefaultInstance());
		controller.registerMessageLite(196847, GameProtocolsForClient.CG_GetQinInfoContinueRewardReq.getDefaultInstance());
		controller.registerMessageLite(196849, GameProtocolsForClient.CG_QueryQinInfoRankReq.getDefaultInstance());
		controller.registerMessageLite(196843, GameProtocolsForClient.CG_QueryQinInfoReq.getDefaultInstance());
	}

	/**
	 * Reuses the ids from registerProtoBufType and wraps the handler instances that init created.
	 */
	public void registerMessageHandler(Controller controller)
	{
		// qininfo
		controller.addHandler(196845, ServerUtil.getFacilityMessageHandlerFactory(cg_AnswerQinInfoHandler));
		controller.addHandler(196847, ServerUtil.getFacilityMessageHandlerFactory(cg_GetQinInfoContinueRewardReqHandler));
		controller.addHandler(196849, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryQinInfoRankReqHandler));
		controller.addHandler(196843, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryQinInfoReqHandler));
	}
	
}
