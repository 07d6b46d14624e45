/*
 * Wires the friend-circle point rank module into the message controller for four client requests.
 * init creates one handler object per request. registerProtoBufType maps each request id to its
 * protobuf default instance so incoming messages can be parsed. registerMessageHandler maps the
 * same ids to those handlers through ServerUtil's facility factory. init has to run before
 * registerMessageHandler, because the handler fields start null and are read there.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaignrank;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.logic.CG_FCRankGetRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.logic.CG_QueryFCPointDetailReqHandler;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.logic.CG_QueryFCRankReqHandler;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.logic.CG_QueryFCRankRewardReqHandler;

/**
 * <p>
 * 亲友圈积分排行榜模块入口
 * <p>
 */
public class Logic_FriendCampaignRank
{
	/**
	 * One handler instance per request id; each is filled by init and handed to the controller in
	 * registerMessageHandler.
	 */
	private CG_QueryFCRankReqHandler				cg_QueryFCRankReqHandler			= null;
	private CG_QueryFCPointDetailReqHandler			cg_QueryFCPointDetailReqHandler		= null;
	private CG_QueryFCRankRewardReqHandler			cg_QueryFCRankRewardReqHandler		= null;
	private CG_FCRankGetRewardReqHandler			cg_FCRankGetRewardReqHandler		= null;

	public void init()
	{
		cg_QueryFCRankReqHandler 					= new CG_QueryFCRankReqHandler();
		cg_QueryFCPointDetailReqHandler			 	= new CG_QueryFCPointDetailReqHandler();
		cg_QueryFCRankRewardReqHandler				= new CG_QueryFCRankRewardReqHandler();
		cg_FCRankGetRewardReqHandler				= new CG_FCRankGetRewardReqHandler();
	}

	public void registerProtoBufType(Controller controller)
	{
		// The ids registered here must match the ids used in registerMessageHandler. The shown
		// handlers send their responses under the next id up, for example 196905 for 196904 and
		// 196909 for 196908.
		controller.registerMessageLite(196904, GameProtocolsForClient.CG_QueryFCRankReq.getDefaultInstance());
		controller.registerMessageLite(196906, GameProtocolsForClient.CG_QueryFCPointDetailReq.getDefaultInstance());
		controller.registerMessageLite(196908, GameProtocolsForClient.CG_QueryFCRankRewardReq.getDefaultInstance());
		controller.registerMessageLite(196910, GameProtocolsForClient.CG_FCRankGetRewardReq.getDefaultInstance());
	}

	public void registerMessageHandler(Controller controller)
	{
		controller.addHandler(196904, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryFCRankReqHandler));
		controller.addHandler(196906, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryFCPointDetailReqHandler));
		controller.addHandler(196908, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryFCRankRewardReqHandler));
		controller.addHandler(196910, ServerUtil.getFacilityMessageHandlerFactory(cg_FCRankGetRewardReqHandler));
	}
}
