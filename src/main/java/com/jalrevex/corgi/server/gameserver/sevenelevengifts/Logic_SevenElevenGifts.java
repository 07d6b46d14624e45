/*
 * Runs a configured timed activity on top of ActivityHandler. init(Controller) creates three
 * request handlers that share this instance and binds each to its message id. start looks up the
 * activity named by the seven-eleven gift config, registers it and starts a CounterTimerTask.
 * calcTimeListFromTimeCell turns a special time into an open event and a close event and stores
 * the close time in activeEndTime, which startCounterTask hands to the task as its end time. Until
 * that calculation has run, activeEndTime is 0, so the task's end time depends on it having run
 * before startCounterTask.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityEnviroment;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityHandler;
import com.jalrevex.corgi.server.gameserver.activity.data.ActivityTimerStatus;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.counterresetTask.CounterTimerTask;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.logic.CG_NumberConvertHandler;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.logic.CG_QuerySevenElevenGiftHandler;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.logic.CG_TurnNumberReqHandler;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.concurrent.ConcurrentLinkedDeque;

public class Logic_SevenElevenGifts extends ActivityHandler
{
	/**
	 * Close time from the last window computed by calcTimeListFromTimeCell; each computation
	 * overwrites it.
	 */
	private long activeEndTime = 0;
	
	public Logic_SevenElevenGifts()
	{
		super(12);
	}

	private CG_QuerySevenElevenGiftHandler cg_QuerySevenElevenGiftHandler = null;
	private CG_TurnNumberReqHandler cg_TurnNumberReqHandler = null;
	private CG_NumberConvertHandler cg_NumberConvertHandler = null;

	public void init()
	{
		// Each handler receives this instance, so all three act on the same activity object.
		cg_QuerySevenElevenGiftHandler = new CG_QuerySevenElevenGiftHandler(this);
		cg_TurnNumberReqHandler = new CG_TurnNumberReqHandler(this);
		cg_NumberConvertHandler = new CG_NumberConvertHandler(this);
	}

	/**
	 * Calls the no-argument init first so the handler fields are non-null when wrapped in
	 * factories; returns true whatever happens.
	 */
	public boolean init(Controller controller)
	{
		init();
		/* 注册服务器内必要的协议 */
		controller.registerMessageLite(197080, GameProtocolsForClient.CG_QuerySevenElevenGiftReq
				.getDefaultInstance());
		controller.addHandler(197080, ServerUtil.getFacilityMessageHandlerFactory(cg_QuerySevenElevenGiftHandler));
		
		controller.registerMessageLite(197082, GameProtocolsForClient.CG_TurnNumberReq
				.getDefaultInstance());
		controller.addHandler(197082, ServerUtil.getFacilityMessageHandlerFactory(cg_TurnNumberReqHandler));
		
		controller.registerMessageLite(197084, GameProtocolsForClient.CG_NumberConvertReq
				.getDefaultInstance());
		controller.addHandler(197084, ServerUtil.getFacilityMessageHandlerFactory(cg_NumberConvertHandler));
		return true;
	}
	
	@Override
	public boolean start(ActivityEnviroment activityEnv)
	{
		// The activity id comes from the seven-eleven gift section of the default config and is
		// resolved to its entry in the activity config.
		ConfigDatabase cd = CfgDB.getDefautConfig();
		int activityId = cd.get_SevenElevenGiftConfig().get_ActivityId();
		ActivityConfig.Activity activityConfig = cd.get_ActivityConfig().GetActivityById(activityId);

		registerActivity(activityEnv, activityConfig);
		
		startCounterTask();
		
		// Returns false regardless of what registration did.
		return false;
	}
	
	@Override
	public boolean isActivityActivate(int activityId, PlayerNode playerNode)
	{

		boolean result = checkIsStart(activityId, playerNode);

		return result;
	}
	
	@Override
	protected ConcurrentLinkedDeque<ActivityTimerStatus> calcTimeListFromTimeCell(ActivityConfig.ActivitySpecialTime specialTime)
	{
		// Sets the duration type to 0 on the passed config object itself before parsing, so anyone
		// else holding that object sees the change.
		specialTime.set_timeDurationType(0);

		long openTime = parseOpenTime(specialTime);
		long endTime = parseCloseTime(specialTime);
		activeEndTime = endTime;

		ConcurrentLinkedDeque<ActivityTimerStatus> timerList = new ConcurrentLinkedDeque<>();

		ActivityTimerStatus activityTimerStatus = null;

		//活动开始
		activityTimerStatus = new ActivityTimerStatus(openTime, 1);
		timerList.add(activityTimerStatus);

		//活动结束
		activityTimerStatus = new ActivityTimerStatus(endTime, 2);
		timerList.add(activityTimerStatus);

		return timerList;
	}
	
	public void startCounterTask()
	{
		// A new task is built on every call, and no earlier task is stopped here.
		CounterTimerTask task = new CounterTimerTask(this);
		task.setEndTime(activeEndTime);
		task.start();
	}

	/**
	 * Resolves the activity from the new config and lets the base class compare its times.
	 * startCounterTask is not called here, so a running counter task keeps the end time it was
	 * given.
	 */
	public void handleConfigRefresh(ConfigDatabase newCfg, ActivityEnviroment activityEnv)
	{
		int activityId = newCfg.get_SevenElevenGiftConfig().get_ActivityId();
		ActivityConfig.Activity activityConfig = newCfg.get_ActivityConfig().GetActivityById(activityId);
		
		checkActivityTimeChanged(activityEnv, activityConfig);
	}
}
