/*
 * Schedules the guild stage activity within the shared activity framework. The class keeps one
 * static instance, set by its constructor. It reads the activity id from the guild stage config,
 * registers that activity on start, and rechecks its times when the config refreshes. Each special
 * time cell becomes an open timer event followed by a close timer event. getActivityCurrentIndex
 * maps a timestamp to the index of the matching special time.
 */
package com.jalrevex.corgi.server.gameserver.guildstage;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityElement;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityEnviroment;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityHandler;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivitySpecialTimeInfo;
import com.jalrevex.corgi.server.gameserver.activity.data.ActivityTimerStatus;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.concurrent.ConcurrentLinkedDeque;

public class Logic_GuildStageActivity extends ActivityHandler
{
	private static Logic_GuildStageActivity instance = null;

	public static Logic_GuildStageActivity getInstance()
	{
		return instance;
	}

	public static void setInstance(Logic_GuildStageActivity instance)
	{
		Logic_GuildStageActivity.instance = instance;
	}

	public Logic_GuildStageActivity()
	{
		super(11);
		// Each construction replaces the static instance, so getInstance returns the most recently
		// built handler, or null if none has been built.
		setInstance(this);
	}

	public void handleConfigRefresh(ConfigDatabase newCfg, ActivityEnviroment activityEnv)
	{
		// The activity id comes from the new config rather than the default one, so a refresh that
		// changes the id checks the newly named activity.
		int activityId = newCfg.get_GuildStageConfig().get_BaseInfos().get_ActivityId();

		ActivityConfig.Activity activityConfig = newCfg.get_ActivityConfig().GetActivityById(activityId);
		checkActivityTimeChanged(activityEnv, activityConfig);
	}

	/**
	 * The duration type of the passed config object is set to 0 before the open and close times
	 * are parsed, so both parses see that value. The open event is added first, so getFirst
	 * attaches the extra status flag to the opening event.
	 */
	@Override
	protected ConcurrentLinkedDeque<ActivityTimerStatus> calcTimeListFromTimeCell(
			ActivityConfig.ActivitySpecialTime specialTime)
	{
		// 指定TimeDurationType为0
		specialTime.set_timeDurationType(0);
		// 开始时间
		long openTime = parseOpenTime(specialTime);
		// 结束时间
		long endTime = parseCloseTime(specialTime);

		ConcurrentLinkedDeque<ActivityTimerStatus> timerList = new ConcurrentLinkedDeque<ActivityTimerStatus>();

		ActivityTimerStatus activityTimerStatus = null;

		// 首先注册活动开启事件
		activityTimerStatus = new ActivityTimerStatus(openTime, 805306369);
		timerList.add(activityTimerStatus);

		// 注册活动结束事件
		activityTimerStatus = new ActivityTimerStatus(endTime, 805306370);
		timerList.add(activityTimerStatus);

		// 为第一个事件附加初始状态标记
		timerList.getFirst().addTimerStatus(262144);
		return timerList;
	}

	@Override
	public boolean start(ActivityEnviroment activityEnv)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		int activityId = cd.get_GuildStageConfig().get_BaseInfos().get_ActivityId();
		registerActivity(activityEnv, cd.get_ActivityConfig().GetActivityById(activityId));
		return false;
	}

	@Override
	public boolean isActivityActivate(int activityId, PlayerNode playerNode)
	{
		return false;
	}

	public int getActivityCurrentIndex(long now)
	{
		int result = -1;
		ConfigDatabase cd = CfgDB.getDefautConfig();
		int activityId = cd.get_GuildStageConfig().get_BaseInfos().get_ActivityId();

		// elementMaps is inherited and is filled by registerActivity in start; before start, or
		// for an unregistered id, this lookup yields null and the method returns -1.
		ActivityElement activityInfo = elementMaps.get(activityId);

		if (null != activityInfo)
		{
			ActivitySpecialTimeInfo timeInfo = activityInfo.getSpecialTimeByTime(now);
			if (null != timeInfo)
			{
				// Returns -1 when no special time of the activity covers now.
				return timeInfo.getIndex();
			}
		}

		return result;
	}
}
