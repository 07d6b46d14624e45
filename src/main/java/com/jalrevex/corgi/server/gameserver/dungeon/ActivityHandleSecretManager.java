/*
 * Ties the secret zones of the campaign config to the activity scheduler. At startup, start
 * registers each secret zone's activity, and handleConfigRefresh checks those activities' times
 * again against a new config. The scheduler then calls handleActivity at timer points. init wires
 * the two client requests that need the zone check and gives each handler this instance, whose
 * isActivityActivate compares the configured periods with the current time.
 */
package com.jalrevex.corgi.server.gameserver.dungeon;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityEnviroment;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityHandler;
import com.jalrevex.corgi.server.gameserver.dungeon.logic.CG_CombatReqHandler;
import com.jalrevex.corgi.server.gameserver.dungeon.logic.CG_SetDungeonStatusReqHandler;
import com.jalrevex.corgi.server.gameserver.task.timer.GlobalTimerMgr;
import com.jalrevex.gamedata.player.PlayerNode;

/**
 * Activity handler of the secret zones: a zone with an activity id is open while one of that
 * activity's periods holds the current time. Its timer points notify the secret zone tasks (task
 * type 5).
 */
public class ActivityHandleSecretManager extends ActivityHandler
{
	public ActivityHandleSecretManager()
	{
		// 秘境活动类型
		super(2);
	}

	/**
	 * Message 196701 gets the status handler and 196713 the combat handler. Both are built with
	 * this instance so that they can call isActivityActivate.
	 */
	public void init(Controller controller)
	{
		CG_SetDungeonStatusReqHandler cg_SetDungeonStatusReqHandler = new CG_SetDungeonStatusReqHandler(this);
		controller.registerMessageLite(196701, GameProtocolsForClient.CG_SetDungeonStatusReq.getDefaultInstance());
		controller.addHandler(196701, ServerUtil.getFacilityMessageHandlerFactory(cg_SetDungeonStatusReqHandler));
		controller.registerMessageLite(196713, GameProtocolsForClient.CG_CombatReq.getDefaultInstance());
		controller.addHandler(196713, ServerUtil.getFacilityMessageHandlerFactory(new CG_CombatReqHandler(this)));
	}

	/**
	 * Registers the activity of every secret zone (a zone with an activity id).
	 */
	@Override
	public boolean start(ActivityEnviroment activityEnv)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		for (int i = 0; i < cd.get_CampaignConfig().Get_zonesCount(); i++)
		{
			// A zone with activity id 0 is an ordinary zone and is skipped. The method reports
			// success however many activities were registered.
			int activityId = cd.get_CampaignConfig().Get_zonesByIndex(i).get_activityId();
			if (activityId != 0)
				registerActivity(activityEnv, cd.get_ActivityConfig().GetActivityById(activityId));
		}
		return true;
	}

	@Override
	public void handleConfigRefresh(ConfigDatabase newCfg, ActivityEnviroment activityEnv)
	{
		// Zones are read from newCfg rather than the default config, so the zones and times
		// checked are those of the refreshed config.
		for (int i = 0; i < newCfg.get_CampaignConfig().Get_zonesCount(); i++)
		{
			int activityId = newCfg.get_CampaignConfig().Get_zonesByIndex(i).get_activityId();
			if (activityId != 0)
				checkActivityTimeChanged(activityEnv, newCfg.get_ActivityConfig().GetActivityById(activityId));
		}
	}

	@Override
	public boolean handleActivity(int activityID, long openTime, long closeTime, int specialIndex, int timerStatus, int timerIndex, int playerId,
			boolean startOnce)
	{
		// The tasks are notified only when the base handler accepts the timer. A rejection returns
		// false without notifying them.
		if (!super.handleActivity(activityID, openTime, closeTime, specialIndex, timerStatus, timerIndex, playerId, startOnce))
			return false;
		GlobalTimerMgr.getInstance().execute(5, activityID);
		return true;
	}

	@Override
	public boolean isActivityActivate(int activityId, PlayerNode playerNode)
	{
		ActivityConfig.Activity activity = CfgDB.getDefautConfig().get_ActivityConfig().GetActivityById(activityId);
		if (activity == null)
			return false;
		long now = System.currentTimeMillis();
		// A close time of 0 means the period never ends, and the close time itself is excluded.
		// For example, open 1000 and close 2000 is active at 1999 but not at 2000, while open 1000
		// and close 0 is active from 1000 on. An unknown activity id is never active.
		for (int i = 0; i < activity.Get_specialTimesCount(); i++)
		{
			long closeTime = parseCloseTime(activity.Get_specialTimesByIndex(i));
			if (parseOpenTime(activity.Get_specialTimesByIndex(i)) <= now && (now < closeTime || closeTime == 0))
				return true;
		}
		return false;
	}
}
