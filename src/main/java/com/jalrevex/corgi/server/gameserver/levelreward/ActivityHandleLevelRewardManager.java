/*
 * Wires the level-reward feature into the activity framework as an activity that is always on:
 * start and isActivityActivate both return true unconditionally. init must be called on a
 * controller before level-reward messages can be dispatched. It builds the query handler and the
 * get-reward handler, each bound to this manager, registers a protobuf prototype for message ids
 * 196805 and 196803, and binds each id to a factory that wraps its handler.
 */
package com.jalrevex.corgi.server.gameserver.levelreward;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityEnviroment;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityHandler;
import com.jalrevex.corgi.server.gameserver.levelreward.logic.CG_LevelRewardGetRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.levelreward.logic.CG_QueryLevelRewardReqHandler;
import com.jalrevex.gamedata.player.PlayerNode;

/**
 * 等级红利
 */
public class ActivityHandleLevelRewardManager extends ActivityHandler
{
	public ActivityHandleLevelRewardManager()
	{
		super(3);
	}
	
	private CG_LevelRewardGetRewardReqHandler cg_LevelRewardGetRewardReqHandler = null;
	private CG_QueryLevelRewardReqHandler cg_QueryLevelRewardReqHandler = null;

	public void init(Controller controller)	// registerMsgs in controller
	{
		cg_LevelRewardGetRewardReqHandler = new CG_LevelRewardGetRewardReqHandler(this);
		cg_QueryLevelRewardReqHandler = new CG_QueryLevelRewardReqHandler(this);
		
		// Each id needs both a prototype for parsing and a handler, so the pairs below must use
		// matching ids: 196805 for the query and 196803 for reward claims.
		controller.registerMessageLite(196805, GameProtocolsForClient.CG_QueryLevelRewardReq.getDefaultInstance());
		controller.registerMessageLite(196803, GameProtocolsForClient.CG_LevelRewardGetRewardReq.getDefaultInstance());

		controller.addHandler(196805, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryLevelRewardReqHandler));
		controller.addHandler(196803, ServerUtil.getFacilityMessageHandlerFactory(cg_LevelRewardGetRewardReqHandler));
	}
	
	@Override
	public boolean start(ActivityEnviroment activityEnv)
	{
		return true;
	}
	
	@Override
	public boolean isActivityActivate(int activityId, PlayerNode playerNode)
	{
		return true;
	}
}
