/*
 * Runs the mysteryer activity. It registers the query, refresh and buy message handlers, keeps one
 * activity status for the whole handler, and builds the timer list of daily refresh points between
 * a period's open and close times. The lookup methods find the period that contains a given time
 * and derive the next reset time, the next reset index, the current period index and the count of
 * closed periods. Each lookup returns 0 when the element or period is missing.
 */
package com.jalrevex.corgi.server.gameserver.mysteryer;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ConvertTicksToMs;
import ClientServerCommon.MysteryerConfig;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityElement;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityEnviroment;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityHandler;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivitySpecialTimeInfo;
import com.jalrevex.corgi.server.gameserver.activity.data.ActivityTimerStatus;
import com.jalrevex.corgi.server.gameserver.mysteryer.logic.CG_BuyMysteryerReqHandler;
import com.jalrevex.corgi.server.gameserver.mysteryer.logic.CG_QueryMysteryerReqHandler;
import com.jalrevex.corgi.server.gameserver.mysteryer.logic.CG_RefreshMysteryerReqHandler;
import com.jalrevex.corgi.server.gameserver.mysteryer.util.MysteryerActivityUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedDeque;

import system.DateTime;

public class ActivityHandleMystryerManager extends ActivityHandler
{

	public ActivityHandleMystryerManager()
	{
		super(6);
	}

	public boolean init(Controller controller)
	{
		// 请求神秘商人数据
		CG_QueryMysteryerReqHandler cg_QueryMysteryerReqHandler = new CG_QueryMysteryerReqHandler();
		controller.registerMessageLite(196894, GameProtocolsForClient.CG_QueryMysteryerReq.getDefaultInstance());
		controller.addHandler(196894, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryMysteryerReqHandler));

		// 请求刷新神秘商人
		CG_RefreshMysteryerReqHandler cg_RefreshMysteryerReqHandler = new CG_RefreshMysteryerReqHandler();
		controller.registerMessageLite(196896, GameProtocolsForClient.CG_RefreshMysteryerReq.getDefaultInstance());
		controller.addHandler(196896, ServerUtil.getFacilityMessageHandlerFactory(cg_RefreshMysteryerReqHandler));

		// 请求购买神秘商人商品
		CG_BuyMysteryerReqHandler cg_BuyMysteryerReqHandler = new CG_BuyMysteryerReqHandler();
		controller.registerMessageLite(196898, GameProtocolsForClient.CG_BuyMysteryerReq.getDefaultInstance());
		controller.addHandler(196898, ServerUtil.getFacilityMessageHandlerFactory(cg_BuyMysteryerReqHandler));

		// Stores this handler in the MysteryerActivityUtil singleton so other mysteryer code can
		// reach the lookup methods below.
		MysteryerActivityUtil.getInstance().setActivityHandleMystryerManager(this);
		return false;
	}


	/**
	 * activityStatus
	 * 当前的时间节点。
	 * 用此Status代替此活动原有的Status。
	 */
	private int activityStatus = 0;

	@Override
	public boolean handleActivity(int activityID, long openTime, long closeTime, int specialIndex, int timerStatus, int timerIndex, int playerId, boolean startOnce)
	{
		if (!super.handleActivity(activityID, openTime, closeTime, specialIndex, timerStatus, timerIndex, playerId, startOnce))
			return false;

		// Statuses 65536 and 131072 leave the stored status as it is; any other status the base
		// class accepts replaces it, for all players at once.
		if (timerStatus != 65536 && timerStatus != 131072)
		{
			this.activityStatus = timerStatus;
		}

		return true;
	}

	@Override
	public boolean start(ActivityEnviroment activityEnv)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		int activityId = cd.get_MysteryerConfig().get_ActivityId();
		ActivityConfig.Activity activityConfig = cd.get_ActivityConfig().GetActivityById(activityId);
		registerActivity(activityEnv, activityConfig);
		return false;
	}

	public void handleConfigRefresh(ConfigDatabase newCfg, ActivityEnviroment activityEnv)
	{
		ActivityConfig.Activity activityConfig = newCfg.get_ActivityConfig().GetActivityById(newCfg.get_MysteryerConfig().get_ActivityId());
		checkActivityTimeChanged(activityEnv, activityConfig);
	}
	

	@Override
	protected ConcurrentLinkedDeque<ActivityTimerStatus> calcTimeListFromTimeCell(ActivityConfig.ActivitySpecialTime specialTime)
	{
		//ActivitySpecialTime 属性timeDurationType默认都设成0
		specialTime.set_timeDurationType(0);
		long openTime = parseOpenTime(specialTime); //Activity上的openTime
		long endTime = parseCloseTime(specialTime); //Activity上的closeTime
		
		ConcurrentLinkedDeque<ActivityTimerStatus> timerList = new ConcurrentLinkedDeque<ActivityTimerStatus>();
		
		ActivityTimerStatus activityTimerStatus = null;
		
		ConfigDatabase cd = CfgDB.getDefautConfig();
		MysteryerConfig mysteryerConfig = cd.get_MysteryerConfig();
		
		Calendar cycleCalendarOpen = Calendar.getInstance();
		// Both calendars use the server's configured time zone so each refresh time of day falls
		// on the right calendar day.
		TimeZone tz = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(TimeZoneData.getTimeZone()));
		cycleCalendarOpen.setTimeZone(tz);
		cycleCalendarOpen.setTimeInMillis(openTime);

		Calendar cycleCalendar = Calendar.getInstance();
		cycleCalendar.setTimeZone(tz);

		int year = cycleCalendarOpen.get(Calendar.YEAR);
		int dayOfYear = cycleCalendarOpen.get(Calendar.DAY_OF_YEAR);
		
		//每天循环增加刷新时间
		while (true)
		{
			boolean isBreak = false;
			for (int i = 0; i < mysteryerConfig.Get_RefreshInfosCount(); i++)
			{
				DateTime dateTime = mysteryerConfig.Get_RefreshInfosByIndex(i).GetRefreshDateTime();
				long noZone_ConfigTime = ConvertTicksToMs.DateTimeToInt64(dateTime);// 配置表中填的时间
				long freshTime = ServerUtil.getLongForJava(noZone_ConfigTime, TimeZoneData.getTimeZone());// 配置表中填的时间转成对应时区的毫秒数
				cycleCalendar.setTimeInMillis(freshTime);
				// Only the time of day from the config is kept, because year and day of year are
				// replaced with the day being filled in.
				cycleCalendar.set(Calendar.YEAR, year);
				cycleCalendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
				long cycleTime = cycleCalendar.getTimeInMillis();
				
				//当刷新时间大于endTime，说明当天没有可用刷新时间，获取刷新时间的流程结束
				if(cycleTime > endTime)
				{
					activityTimerStatus = new ActivityTimerStatus(cycleTime-1000,  805306370);
					timerList.add(activityTimerStatus);
					isBreak = true;
					break;
				}
				
				activityTimerStatus = new ActivityTimerStatus(cycleTime, 805306372);
				timerList.add(activityTimerStatus);
			}
			
			if(true == isBreak)
			{
				//timerList中倒数第3个标记为isAlreadyOpen
				int i = 0;
				// Walks back from the end and marks the third entry from the end with 262144; in
				// the example above that is day 1 22:00.
				Iterator<ActivityTimerStatus> iter = timerList.descendingIterator();
				while (iter.hasNext())
				{
					ActivityTimerStatus timerStatus = iter.next();
					if(i == 2)
					{
						timerStatus.addTimerStatus(262144);
						break;
					}
					i++;
				}
				
				// With one or two entries the walk never reaches a third entry from the end, so
				// the first entry is marked instead.
				if(timerList.size() <= 2)
				{
					timerList.getFirst().addTimerStatus(262144);
				}
				break;
			}
			
			// Calendar carries day 365 or 366 over into the next year before year and dayOfYear
			// are read back.
			cycleCalendar.add(Calendar.DAY_OF_YEAR, 1);
			year = cycleCalendar.get(Calendar.YEAR);
			dayOfYear = cycleCalendar.get(Calendar.DAY_OF_YEAR);
		}

		return timerList;	
	}
	
	/**
	 * 获取下一次刷新的时间（结算时间）
	 */
	public Long getNextResetTime(long time, ConfigDatabase cd)
	{
		ActivityElement element = this.elementMaps.get(cd.get_MysteryerConfig().get_ActivityId());
		if(element == null)
			return 0l;
		
		// 通过time的时间确定活动时间段，再通过活动的时间段获取其对应的刷新时间
		ActivitySpecialTimeInfo activityInfo = element.getSpecialTimeByTime(time);
		if(null == activityInfo)
			return 0l;
		
		// 从活动的时间段中获取现在的刷新时间段
		for(ActivityTimerStatus timer : activityInfo.getTimerList())
		{
			// The first timer strictly after time wins, so a time equal to a timer moves on to the
			// next one; in the example, day 1 15:00 returns day 1 22:00.
			if(timer.getTimer() > time)
				return timer.getTimer();
		}
		
		//再找不到了，说明已经最后一次刷新了，返回活动关闭时间
		return activityInfo.getCloseTime();
	}

	/**
	 * 获得下次重置时间的索引
	 */
	public Integer getNextResetIndex(long time, ConfigDatabase cd)
	{
		ActivityElement element = this.elementMaps.get(cd.get_MysteryerConfig().get_ActivityId());
		if(null == element)
			return 0;
		
		ActivitySpecialTimeInfo timeInfo = element.getSpecialTimeByTime(time);
		if(null == timeInfo)
			return 0;
		
		int i = 0;
		for(ActivityTimerStatus timer : timeInfo.getTimerList())
		{
			i++;
			// This is the 1-based position of the first later timer, taken modulo the number of
			// refresh entries. With two entries, position 2 gives 0 and position 3 gives 1, and 0
			// is also returned when no later timer exists.
			if(timer.getTimer() > time)
				return (i % cd.get_MysteryerConfig().Get_RefreshInfosCount());
		}
			
		return 0;
	}
	
	/**
	 * 获得活动当前的索引
	 */
	public Integer getActivityCurrentIndex(long time, ConfigDatabase cd)
	{
		ActivityElement element = this.elementMaps.get(cd.get_MysteryerConfig().get_ActivityId());
		if(null == element)
			return 0;
		
		ActivitySpecialTimeInfo timeInfo = element.getSpecialTimeByTime(time);
		if(null == timeInfo)
			return 0;
		
		return timeInfo.getIndex();
	}

	/**
	 * 获取time之前已结束的活动次数
	 */
	public Integer getLastActivityNum(long time, ConfigDatabase cd)
	{
		ActivityElement element = this.elementMaps.get(cd.get_MysteryerConfig().get_ActivityId());
		if(null == element)
			return 0;
		
		int i = 0;
		int result = 0;
		for(ActivitySpecialTimeInfo timeInfo : element.getSpecialTimes())
		{
			i++;
			long closeTime = timeInfo.getCloseTime();
			// Keeps the 1-based position of the last period in loop order that closed before time;
			// with periods 1 and 2 closed and period 3 open, it returns 2.
			if(time > closeTime)
				result = i;
		}
		return result;
	}

	@Override
	public boolean isActivityActivate(int activityId, PlayerNode playerNode)
	{
		// 5 is binary 101, so this is true when bit 0 or bit 2 of the stored status is set;
		// activityId and playerNode are not used.
		return  (this.activityStatus & 5) > 0;
	}
}
