package com.jalrevex.corgi.server.gameserver.firstthree;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityEnviroment;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityHandler;
import com.jalrevex.gamedata.player.PlayerNode;

/**
 * Activity handler of one first-three-day tavern activity of FirstThreeDayConfig: type 15 the
 * normal one, type 14 the ten-draw one, the types the tavern purchase asks ActivityMgr about. The
 * activity runs while one of its periods holds the current time.
 */
public class ActivityHandleFirstThreeDayManager extends ActivityHandler
{
	public ActivityHandleFirstThreeDayManager(int activityType)
	{
		super(activityType);
	}

	private ActivityConfig.Activity getActivityConfig(ConfigDatabase cd)
	{
		int activityId = getActivityType() == 14 ? cd.get_FirstThreeDayConfig().get_TenActivityId() : cd.get_FirstThreeDayConfig().get_NormalActivityId();
		return cd.get_ActivityConfig().GetActivityById(activityId);
	}

	@Override
	public boolean start(ActivityEnviroment activityEnv)
	{
		registerActivity(activityEnv, getActivityConfig(CfgDB.getDefautConfig()));
		return true;
	}

	@Override
	public void handleConfigRefresh(ConfigDatabase newCfg, ActivityEnviroment activityEnv)
	{
		checkActivityTimeChanged(activityEnv, getActivityConfig(newCfg));
	}

	@Override
	public boolean isActivityActivate(int activityId, PlayerNode playerNode)
	{
		return checkIsStart(activityId, playerNode);
	}
}
