/*
 * Hooks the two dan client requests, breakthrough and attribute refresh, into a Controller. init
 * creates one handler per request; registerProtoBufType maps each message id to its protobuf
 * default instance, and registerMessageHandler maps the same ids to factories around those
 * handlers.
 */
package com.jalrevex.corgi.server.gameserver.dan;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.dan.logic.CG_DanBreakthoughtReqHandler;
import com.jalrevex.corgi.server.gameserver.dan.logic.CG_DanAttributeRefreshReqHandler;

public class Logic_Dan
{
	private CG_DanBreakthoughtReqHandler cg_DanBreakthoughtReqHandler = null;
	private CG_DanAttributeRefreshReqHandler cg_DanAttributeRefreshReqHandler = null;

	public void init()
	{
		cg_DanBreakthoughtReqHandler = new CG_DanBreakthoughtReqHandler();
		cg_DanAttributeRefreshReqHandler = new CG_DanAttributeRefreshReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		controller.registerMessageLite(196954, GameProtocolsForClient.CG_DanBreakthoughtReq.getDefaultInstance());
		controller.registerMessageLite(196956, GameProtocolsForClient.CG_DanAttributeRefreshReq.getDefaultInstance());
	}

	/**
	 * Needs init to have run first, else both factories receive null handlers; the ids here must
	 * match those registered as types.
	 */
	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196954, ServerUtil.getFacilityMessageHandlerFactory(cg_DanBreakthoughtReqHandler));
		controller.addHandler(196956, ServerUtil.getFacilityMessageHandlerFactory(cg_DanAttributeRefreshReqHandler));
	}
}
