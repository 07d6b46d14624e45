/*
 * Wires the tavern query and buy requests into a Controller. init creates the two handlers,
 * registerProtoBufType maps the message ids to their protobuf prototypes, and
 * registerMessageHandler binds the same ids to the handlers. init must run before
 * registerMessageHandler, otherwise null handlers are passed to the handler factory.
 */
package com.jalrevex.corgi.server.gameserver.tavern;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.tavern.logic.CG_TavernBuyReqHandler;
import com.jalrevex.corgi.server.gameserver.tavern.logic.CG_TavernQueryReqHandler;

public class Logic_Tavern
{
	private CG_TavernQueryReqHandler					cg_TavernQueryReqHandler        = null;
	private CG_TavernBuyReqHandler						cg_TavernBuyReqHandler			= null;

	public void init()
    {

		cg_TavernQueryReqHandler		 = new CG_TavernQueryReqHandler();
		cg_TavernBuyReqHandler			 = new CG_TavernBuyReqHandler();

	}

    public void registerProtoBufType(Controller controller)
    {
        controller.registerMessageLite(196681, GameProtocolsForClient.CG_TavernQueryReq.getDefaultInstance()); // 英雄主页
        controller.registerMessageLite(196679, GameProtocolsForClient.CG_TavernBuyReq.getDefaultInstance()); 	 // 英雄征募
    }

    public void registerMessageHandler(Controller controller)
    {
		// These ids must stay equal to the ones in registerProtoBufType, so that each decoded
		// message reaches its handler.
		controller.addHandler(196681, ServerUtil.getFacilityMessageHandlerFactory(cg_TavernQueryReqHandler));
		controller.addHandler(196679, ServerUtil.getFacilityMessageHandlerFactory(cg_TavernBuyReqHandler));
    }
}
