/*
 * Runs one timed activity that is found through the activity id in the Zentia config. init wires
 * nine client request types to their handlers. start registers the activity's time windows with
 * the activity environment. calcTimeListFromTimeCell builds each window's timer list: a start
 * timer, daily refresh timers and an end timer. handleActivity reacts to those timers by resetting
 * ZentiaMgr data at the start and sending rank emails at the end. The query methods read the
 * registered windows from the inherited elementMaps, keyed by that activity id, to report the
 * period number, next timer and open time.
 */
package com.jalrevex.corgi.server.gameserver.zentia;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ConvertTicksToMs;
import ClientServerCommon.ZentiaConfig;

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
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_BuyZentiaGoodReqHandler;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_ExchangeZentiaItemReqHandler;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_GetServerZentiaRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_QueryServerZentiaRewardReqHandler;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_QueryZentiaFlowMessageReqHandler;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_QueryZentiaGoodReqHandler;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_QueryZentiaRankReqHandler;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_QueryZentiaReqHandler;
import com.jalrevex.corgi.server.gameserver.zentia.logic.CG_RefreshZentiaReqHandler;
import com.jalrevex.gamedata.player.PlayerNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import system.DateTime;

public class Logic_Zentia extends ActivityHandler
{
    private static final Logger logger = LoggerFactory.getLogger(Logic_Zentia.class);

    public Logic_Zentia()
    {
        super(7);
    }

    @Override
    public boolean handleActivity(int activityID, long openTime, long closeTime, int specialIndex, int timerStatus, int timerIndex, int playerId, boolean startOnce)
    {
        // The base handler decides first; if it rejects the event, no Zentia data is reset and no
        // email is sent.
        if (!super.handleActivity(activityID, openTime, closeTime, specialIndex, timerStatus, timerIndex, playerId, startOnce))
        {
            return false;
        }

        ConfigDatabase cd = ConfigDatabase.get_DefaultCfg();
        
        // activity start
        if ((timerStatus & 1) > 0)
        {
            // The start and end checks are independent, so an event that carries both bits first
            // resets the data and then sends the rank emails, both with the same default config.
            ZentiaMgr.getInstance().checkAndResetData(cd);
        }
        
        // activity end
        if ((timerStatus & 2) > 0)
        {
            ZentiaMgr.getInstance().sendEmailForRank(cd);             
        }
       
        // Returns true once the base handler accepted the event, whether or not either bit was
        // set.
        return true;
    }

    /**
     * Each of the nine request ids gets both a default protobuf instance, which the controller
     * uses to parse that message type, and a handler wrapped by the facility factory; an id that
     * lacks either one cannot be served.
     */
    public void init(Controller controller)
    {
        // CG_QueryZentiaReqHandler
        CG_QueryZentiaReqHandler cg_QueryZentiaReqHandler = new CG_QueryZentiaReqHandler();
        controller.registerMessageLite(196912, GameProtocolsForClient.CG_QueryZentiaReq.getDefaultInstance());
        controller.addHandler(196912, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryZentiaReqHandler));

        // CG_QueryZentiaFlowMessageReqHandler
        CG_QueryZentiaFlowMessageReqHandler cg_QueryZentiaFlowMessageReqHandler = new CG_QueryZentiaFlowMessageReqHandler();
        controller.registerMessageLite(196928, GameProtocolsForClient.CG_QueryZentiaFlowMessageReq.getDefaultInstance());
        controller.addHandler(196928, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryZentiaFlowMessageReqHandler));
        
        // CG_ExchangeZentiaItemReqHandler
        CG_ExchangeZentiaItemReqHandler cg_ExchangeZentiaItemReqHandler = new CG_ExchangeZentiaItemReqHandler();
        controller.registerMessageLite(196914, GameProtocolsForClient.CG_ExchangeZentiaItemReq.getDefaultInstance());
        controller.addHandler(196914, ServerUtil.getFacilityMessageHandlerFactory(cg_ExchangeZentiaItemReqHandler));

        // CG_QueryZentiaGoodReqHandler
        CG_QueryZentiaGoodReqHandler cG_QueryZentiaGoodReqHandler = new CG_QueryZentiaGoodReqHandler();
        controller.registerMessageLite(196918, GameProtocolsForClient.CG_QueryZentiaGoodReq.getDefaultInstance());
        controller.addHandler(196918, ServerUtil.getFacilityMessageHandlerFactory(cG_QueryZentiaGoodReqHandler));
        
        // CG_RefreshZentiaReqHandler
        CG_RefreshZentiaReqHandler cG_RefreshZentiaReqHandler = new CG_RefreshZentiaReqHandler();
        controller.registerMessageLite(196916, GameProtocolsForClient.CG_RefreshZentiaReq.getDefaultInstance());
        controller.addHandler(196916, ServerUtil.getFacilityMessageHandlerFactory(cG_RefreshZentiaReqHandler));
 
        // CG_BuyZentiaGoodReqHandler
        CG_BuyZentiaGoodReqHandler cG_BuyZentiaGoodReqHandler = new CG_BuyZentiaGoodReqHandler();
        controller.registerMessageLite(196920, GameProtocolsForClient.CG_BuyZentiaGoodReq.getDefaultInstance());
        controller.addHandler(196920, ServerUtil.getFacilityMessageHandlerFactory(cG_BuyZentiaGoodReqHandler));
 
        // CG_QueryServerZentiaRewardReqHandler
        CG_QueryServerZentiaRewardReqHandler cG_QueryServerZentiaRewardReqHandler = new CG_QueryServerZentiaRewardReqHandler();
        controller.registerMessageLite(196922, GameProtocolsForClient.CG_QueryServerZentiaRewardReq.getDefaultInstance());
        controller.addHandler(196922, ServerUtil.getFacilityMessageHandlerFactory(cG_QueryServerZentiaRewardReqHandler));
        
        // CG_GetServerZentiaRewardReqHandler
        CG_GetServerZentiaRewardReqHandler cg_GetServerZentiaRewardReqHandler = new CG_GetServerZentiaRewardReqHandler();
        controller.addHandler(196924, ServerUtil.getFacilityMessageHandlerFactory(cg_GetServerZentiaRewardReqHandler));
        controller.registerMessageLite(196924,
                GameProtocolsForClient.CG_GetServerZentiaRewardReq.getDefaultInstance());
        
        // CG_QueryZentiaRankReqHandler
        CG_QueryZentiaRankReqHandler cg_QueryZentiaRankReqHandler = new CG_QueryZentiaRankReqHandler();
        controller.addHandler(196926, ServerUtil.getFacilityMessageHandlerFactory(cg_QueryZentiaRankReqHandler));
        controller.registerMessageLite(196926,
                GameProtocolsForClient.CG_QueryZentiaRankReq.getDefaultInstance());
    }

    /**
     * Looks up the activity entry through the Zentia config's activity id and registers it with
     * the environment; it returns false in every case.
     */
    @Override
    public boolean start(ActivityEnviroment activityEnv)
    {
        ConfigDatabase cd = CfgDB.getDefautConfig();
        int activityId = cd.get_ZentiaConfig().get_ActivityId();
        ActivityConfig.Activity activityConfig = cd.get_ActivityConfig().GetActivityById(activityId);
        this.registerActivity(activityEnv, activityConfig);

        return false;
    }

    /**
     * Checks the activity from the new config for changed times, then sends rank emails using the
     * default config rather than newCfg.
     */
    public void handleConfigRefresh(ConfigDatabase newCfg, ActivityEnviroment activityEnv)
    {
        ActivityConfig.Activity activityConfig = newCfg.get_ActivityConfig().GetActivityById(newCfg.get_ZentiaConfig().get_ActivityId());
        checkActivityTimeChanged(activityEnv, activityConfig);
        ZentiaMgr.getInstance().sendEmailForRank(ConfigDatabase.get_DefaultCfg());
    }

    static final SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Builds one window's timers in time order: a start timer at openTime, a refresh timer one
     * second before each configured refresh time that falls after openTime and before endTime, and
     * an end timer at endTime. The second-to-last timer is flagged with 262144.
     */
    @Override
    protected ConcurrentLinkedDeque<ActivityTimerStatus> calcTimeListFromTimeCell(ActivityConfig.ActivitySpecialTime specialTime)
    {
        // This changes the caller's specialTime object, and both parse calls below then read it
        // with duration type 0.
        specialTime.set_timeDurationType(0);

        long openTime = parseOpenTime(specialTime);
        long endTime = parseCloseTime(specialTime);
        ConcurrentLinkedDeque<ActivityTimerStatus> timerList = new ConcurrentLinkedDeque<ActivityTimerStatus>();
        ActivityTimerStatus activityTimerStatus = null;
        
        ConfigDatabase cd = CfgDB.getDefautConfig();
        ZentiaConfig zentiaConfig = cd.get_ZentiaConfig();
        
        // With no refresh entries, the loop runs once and the list holds only the start and end
        // timers.
        int refreshCount = zentiaConfig.Get_ZentiaRefreshInfosCount();

        //开始
        activityTimerStatus = new ActivityTimerStatus(openTime, 805306369);
        timerList.add(activityTimerStatus);

        Calendar cycleCalendarOpen = Calendar.getInstance();
        // Both calendars use the server time zone, so day boundaries and times of day are taken in
        // that zone and not in the JVM default.
        TimeZone timeZone = TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(TimeZoneData.getTimeZone()));
        cycleCalendarOpen.setTimeZone(timeZone);
        cycleCalendarOpen.setTimeInMillis(openTime);
        
        Calendar cycleCalendar = Calendar.getInstance();
        cycleCalendar.setTimeZone(timeZone);
        
        int year = cycleCalendarOpen.get(Calendar.YEAR);
        // year and dayOfYear name the day being scheduled, starting with the day that contains
        // openTime.
        int dayOfYear = cycleCalendarOpen.get(Calendar.DAY_OF_YEAR);

        while (true)
        {
            boolean isBreak = false;
            for (int i = 0; i < refreshCount; i++)
            {
                DateTime dateTime = zentiaConfig.Get_ZentiaRefreshInfosByIndex(i).GetRefreshDateTime();
                long noZone_ConfigTime = ConvertTicksToMs.DateTimeToInt64(dateTime);
                // The configured value is turned into epoch milliseconds in the server zone; only
                // its time of day is used, because the date is overwritten below.
                long freshTime = ServerUtil.getLongForJava(noZone_ConfigTime, TimeZoneData.getTimeZone());

                cycleCalendar.setTimeInMillis(freshTime);
                cycleCalendar.set(Calendar.YEAR, year);
                // Setting YEAR and then DAY_OF_YEAR keeps the refresh entry's hour, minute and
                // second but moves it to the scheduled day.
                cycleCalendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
                long cycleTime = cycleCalendar.getTimeInMillis();

                // On the first day, entries at or before openTime are skipped; on later days every
                // entry passes this check.
                if (cycleTime > openTime)
                {
                    // The first refresh that reaches endTime ends the whole build, so later
                    // refresh entries on that day are not scheduled either. This relies on the
                    // refresh entries being listed in time-of-day order. This branch is the loop's
                    // only exit when refresh entries exist.
                    if (cycleTime >= endTime)
                    {
                        isBreak = true;
                        break;
                    }

                    //刷新
                    activityTimerStatus = new ActivityTimerStatus(cycleTime - 1000, 805306372);
                    timerList.add(activityTimerStatus);
                }
            }

            // Example: open at 10:00 on day 1, refreshes at 09:00 and 21:00, end at 10:00 on day
            // 3. Day 1 adds 20:59:59. Day 2 adds 08:59:59 and 20:59:59. Day 3 adds 08:59:59, then
            // 21:00 is at or past the end and stops the build. The end timer at 10:00 follows.
            if (true == isBreak || refreshCount == 0)
            {
                //结束
                activityTimerStatus = new ActivityTimerStatus(endTime, 805306370);
                timerList.add(activityTimerStatus);
                
                // flag the second-to-last timer
                Iterator<ActivityTimerStatus> iter = timerList.descendingIterator();
                int i = 0;
                while(  iter.hasNext())
                {
                    ActivityTimerStatus st = iter.next();  
                    
                    if( i == 1)
                    {
                        st.addTimerStatus(262144);
                        break;
                    }
                    i++;
                }
                
                if( timerList.size() <= 1)
                {
                    timerList.getFirst().addTimerStatus(262144);
                }
                
                return timerList;
            }

            // move on to the next day
            cycleCalendar.add(Calendar.DAY_OF_YEAR, 1);
            year = cycleCalendar.get(Calendar.YEAR);
            dayOfYear = cycleCalendar.get(Calendar.DAY_OF_YEAR);
        }
    }

    /**
     * Returns the 1-based position of the special time that opened most recently before `time`, or
     * -1 if the activity is not registered or no window opened before then.
     */
    public Integer getCurrentActivityNum(final long time, ConfigDatabase cd)
    {
        ActivityElement element = elementMaps.get(cd.get_ZentiaConfig().get_ActivityId());

        if (null == element)
        {
            return -1;
        }

        int i = -1;
        int result = -1;
        long dstTime = 0;
        // Only open times strictly before `time` and greater than the best so far count. Ties keep
        // the earlier position, and open times of 0 or less never count. Example: open times 100,
        // 300, 200 with time 250 give 1, then skip 300, then 3.
        for (ActivitySpecialTimeInfo timeInfo : element.getSpecialTimes())
        {
            i++;

            long openTime = timeInfo.getOpenTime();
            if (time > openTime && openTime > dstTime)
            {
                result = i + 1;
                dstTime = openTime;
            }
        }

        return result;
    }

    /**
     * Returns the first timer after `time` within the window that contains it, 0 if there is no
     * registered activity, no matching window, or `time` falls outside that window.
     */
    public Long getNextRefrehTime(final long time, ConfigDatabase cd)
    {
        ActivityElement element = elementMaps.get(cd.get_ZentiaConfig().get_ActivityId());

        if (null == element)
        {
            return 0L;
        }

        ActivitySpecialTimeInfo timeInfo = element.getSpecialTimeByTime(time);

        if (null == timeInfo)
        {
            return 0L;
        }

        long openTime = timeInfo.getOpenTime();
        long closeTime = timeInfo.getCloseTime();
        //不在活动中
        if (time < openTime || time > closeTime)
        {
            return 0L;
        }

        // Any timer in the list counts, not only refresh timers, and the first later one in list
        // order is returned; that is the earliest only while the list is in time order.
        for (ActivityTimerStatus timer : timeInfo.getTimerList())
        {
            if (timer.getTimer() <= time)
            {
                continue;
            }
            else
            {
                return timer.getTimer();
            }
        }

        // Once every timer is at or before `time`, the window's close time is returned.
        return closeTime;
    }

    @Override
    public boolean isActivityActivate(int activityId, PlayerNode playerNode)
    {
        // Activation depends only on whether the base class considers this activity started for
        // the player.
        return checkIsStart(activityId, playerNode);
    }

    /**
     * Returns the open time of the window that contains `time`, or 0 when the activity is not
     * registered or no window matches.
     */
    public long getOpenTime(final long time, ConfigDatabase cd)
    {
        ActivityElement element = elementMaps.get(cd.get_ZentiaConfig().get_ActivityId());

        if (null == element)
        {
            return 0L;
        }

        ActivitySpecialTimeInfo timeInfo = element.getSpecialTimeByTime(time);

        if (null == timeInfo)
        {
            return 0L;
        }

        return timeInfo.getOpenTime();
    }
}
