/*
 * Wires the level-up reward feature into a Controller. It registers the protobuf type for message
 * 196717 and routes that same id to one shared request handler. init must run before
 * registerMessageHandler, because otherwise a null handler would be passed to the factory.
 */
package com.jalrevex.corgi.server.gameserver.levelupreward;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.levelupreward.logic.CG_GetLevelUpRewardReqHandler;

public class Logic_LevelupReward
{
	private CG_GetLevelUpRewardReqHandler cg_GetLevelUpRewardReqHandler = null;

	public void init()
	{
		cg_GetLevelUpRewardReqHandler = new CG_GetLevelUpRewardReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		// Registers the default instance so the controller can parse incoming bytes for this
		// message id into a request.
		controller.registerMessageLite(196717, GameProtocolsForClient.CG_GetLevelUpRewardReq.getDefaultInstance());
	}
	
	public void registerMessageHandler(Controller controller)
	{
		// The id here must match the one registered above, so that parsed requests reach this
		// handler.
		controller.addHandler(196717,
				ServerUtil.getFacilityMessageHandlerFactory(cg_GetLevelUpRewardReqHandler));
	}

}
