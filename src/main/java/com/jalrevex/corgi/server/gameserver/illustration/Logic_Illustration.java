/*
 * Wires the two illustration requests into the controller. init creates the merge and query
 * handlers, registerProtoBufType binds each message id to its request prototype, and
 * registerMessageHandler binds the same ids to facility handler factories wrapping those handlers.
 * init must run before registerMessageHandler, or null handlers get wrapped.
 */
package com.jalrevex.corgi.server.gameserver.illustration;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.illustration.logic.CG_MergeIllustrationReqHandler;
import com.jalrevex.corgi.server.gameserver.illustration.logic.CG_QueryIllustrationReqHandler;

public class Logic_Illustration
{

	private CG_MergeIllustrationReqHandler cg_MergeIllustrationReqHandler = null;
	private CG_QueryIllustrationReqHandler cg_QueryIllustrationReqHandler = null;

	public void init()
	{
		cg_MergeIllustrationReqHandler = new CG_MergeIllustrationReqHandler();
		cg_QueryIllustrationReqHandler = new CG_QueryIllustrationReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		// These ids must match the ones used in registerMessageHandler so that parsed messages
		// reach the right handler.
		controller.registerMessageLite(196715, GameProtocolsForClient.CG_MergeIllustrationReq.getDefaultInstance());
		controller.registerMessageLite(196795, GameProtocolsForClient.CG_QueryIllustrationReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196715, ServerUtil.getFacilityMessageHandlerFactory(cg_MergeIllustrationReqHandler));
		controller.addHandler(196795, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryIllustrationReqHandler));
	}

}
