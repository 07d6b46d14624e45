/*
 * Connects the two meridian request handlers to the message controller. init must run first,
 * because registerMessageHandler wraps the handler fields, which are null until init sets them.
 * registerProtoBufType pairs each message id with a prototype used to parse that message.
 * registerMessageHandler binds the same ids to factories built around the single handler
 * instances.
 */
package com.jalrevex.corgi.server.gameserver.meridian;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.meridian.logic.CG_ChangeMeridianReqHandler;
import com.jalrevex.corgi.server.gameserver.meridian.logic.CG_SaveMeridianReqHandler;

public class Logic_Meridian
{

	private CG_ChangeMeridianReqHandler cg_ChangeMeridianReqHandler = null;

	private CG_SaveMeridianReqHandler cg_SaveMeridianReqHandler = null;

	public void init()
	{
		cg_ChangeMeridianReqHandler = new CG_ChangeMeridianReqHandler();
		cg_SaveMeridianReqHandler = new CG_SaveMeridianReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
	    // Each id registered here must match an id given to addHandler below, so that a parsed
	    // message has a handler.
	    controller.registerMessageLite(196628,
	            GameProtocolsForClient.CG_ChangeMeridianReq.getDefaultInstance());
	    controller.registerMessageLite(196630,
	            GameProtocolsForClient.CG_SaveMeridianReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
	    // Each factory wraps the one handler instance that init created, rather than a new handler
	    // per message.
	    controller.addHandler(196630,
	            ServerUtil.getFacilityMessageHandlerFactory(cg_SaveMeridianReqHandler));
	    controller.addHandler(196628,
	            ServerUtil.getFacilityMessageHandlerFactory(cg_ChangeMeridianReqHandler));
	}

}
