/*
 * Wires the four marvellous client requests into a Controller. init builds one handler per
 * request. registerProtoBufType maps each numeric id to its protobuf prototype so incoming bytes
 * can be parsed. registerMessageHandler binds the same ids to those handlers, wrapped by
 * ServerUtil's facility factory. init has to run before registerMessageHandler, or the factory
 * receives null handlers.
 */
package com.jalrevex.corgi.server.gameserver.marvellous;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.marvellous.logic.CG_MarvellousNextMarvellousReqHandler;
import com.jalrevex.corgi.server.gameserver.marvellous.logic.CG_MarvellousPickDelayRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.marvellous.logic.CG_MarvellousQueryDelayRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.marvellous.logic.CG_MarvellousQueryReqHandler;

public class Logic_Marvellous
{
	/**
	 * Each of the four handler fields stays null until init runs.
	 */
	private CG_MarvellousQueryReqHandler cg_MarvellousQueryReqHandler = null;
	private CG_MarvellousNextMarvellousReqHandler cg_MarvellousNextMarvellousReqHandler = null;
	private CG_MarvellousQueryDelayRewardReqHandler cg_MarvellousQueryDelayRewardReqHandler = null;
	private CG_MarvellousPickDelayRewardReqHandler cg_MarvellousPickDelayRewardReqHandler = null;

	public void init()
	{
		cg_MarvellousQueryReqHandler = new CG_MarvellousQueryReqHandler();
		cg_MarvellousNextMarvellousReqHandler = new CG_MarvellousNextMarvellousReqHandler();
		cg_MarvellousQueryDelayRewardReqHandler = new CG_MarvellousQueryDelayRewardReqHandler();

		cg_MarvellousPickDelayRewardReqHandler = new CG_MarvellousPickDelayRewardReqHandler();

	}

	/**
	 * The ids registered here pair one to one with those in registerMessageHandler; changing one
	 * side alone leaves a request either unparsable or unhandled.
	 */
	public void registerProtoBufType(Controller controller)
	{
		// 注册客户端和服务器交互中用到的消息
		controller.registerMessageLite(196874, GameProtocolsForClient.CG_MarvellousQueryReq.getDefaultInstance());
		controller.registerMessageLite(196880, GameProtocolsForClient.CG_MarvellousNextMarvellousReq.getDefaultInstance());
		controller.registerMessageLite(196882, GameProtocolsForClient.CG_MarvellousQueryDelayRewardReq.getDefaultInstance());
		controller.registerMessageLite(196876, GameProtocolsForClient.CG_MarvellousPickDelayRewardReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		// Every request goes through the same facility factory wrapper; only the handler differs
		// per id.
		controller.addHandler(196874, ServerUtil.getFacilityMessageHandlerFactory(cg_MarvellousQueryReqHandler));
		controller.addHandler(196880, ServerUtil.getFacilityMessageHandlerFactory(cg_MarvellousNextMarvellousReqHandler));
		controller.addHandler(196882, ServerUtil.getFacilityMessageHandlerFactory(cg_MarvellousQueryDelayRewardReqHandler));
		controller.addHandler(196876, ServerUtil.getFacilityMessageHandlerFactory(cg_MarvellousPickDelayRewardReqHandler));
	}
}
