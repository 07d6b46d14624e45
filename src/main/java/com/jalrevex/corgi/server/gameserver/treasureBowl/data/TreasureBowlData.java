/*
 * Holds one player's progress through a chain of treasure bowl stages: the current stage index,
 * how many exchanges were made in it, when its window began and when it ends.
 * refreshToCurrentRealTeasureBowlData brings the data up to a given time, starting fresh data at
 * stage 1 and rolling past stages whose window expired. exchangeTreasureBowl then counts one
 * exchange and jumps to the next stage once the stage's count is reached. Index -1 means never
 * started, 0 means finished, and an end time of -1 means the stage has no time limit.
 */
package com.jalrevex.corgi.server.gameserver.treasureBowl.data;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.TreasureBowlConfig;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;

public class TreasureBowlData {

    private int index;
    private int alreadyExchangeCount;
    private long exchangeTime;
    private long endTime;

    /**
     * Sentinels: -1 before the first refresh and 0 once the chain has ended; any other value is a
     * stage id looked up in the config.
     */
    private final int NO_DATA_INDEX = -1;
    private final int DATA_COMPLETE_INDEX = 0;
    private final long INFI_END_TIME = -1;
    /**
     * Set false only by a refresh that found the current stage untimed or still inside its window;
     * needRefreshDB reads it and sets it back to true.
     */
    private boolean needRefresh;

    public TreasureBowlData() {
        this.needRefresh = true;
        this.index = NO_DATA_INDEX;
        this.alreadyExchangeCount = 0;
        this.exchangeTime = 0;
        this.endTime = INFI_END_TIME;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getAlreadyExchangeCount() {
        return this.alreadyExchangeCount;
    }

    public void setAlreadyExchangeCount(int alreadyExchangeCount) {
        this.alreadyExchangeCount = alreadyExchangeCount;
    }

    public long getExchangeTime() {
        return this.exchangeTime;
    }

    public void setExchangeTime(long exchangeTime) {
        this.exchangeTime = exchangeTime;
    }

    public boolean canExchange() {
        return this.index != DATA_COMPLETE_INDEX;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    // Reports whether the last refresh left data to be saved, and resets the flag
    public boolean needRefreshDB() {
        if (!needRefresh) {
            needRefresh = true;
            return false;
        }
        return true;
    }

    public void refreshToCurrentRealTeasureBowlData(long nowTime, TreasureBowlConfig tbCfg, ActivityConfig actCfg) {
        if (getIndex() == DATA_COMPLETE_INDEX) {
            return;
        }

        // On first use the chain starts at stage 1, with its window opening at the activity's
        // first special open time, read in the server time zone.
        if (getIndex() == NO_DATA_INDEX) {
            setIndex(1);
            long startTime = ServerUtil.convertTimeStringWithTimezoneToLong(TimeZoneData.getTimeZone(), actCfg.GetActivityById(tbCfg.get_ActivityId()).Get_specialTimesByIndex(0).get_openTime());
            setExchangeTime(startTime);
            setAlreadyExchangeCount(0);
            long timeMillions = tbCfg.GetOneTreasureById(getIndex()).get_Hours() * 3600 * 1000;
            // Negative hours mark an untimed stage, which is recorded as end time -1.
            if (timeMillions < 0) {
                setEndTime(INFI_END_TIME);
            } else {
                setEndTime(startTime + timeMillions);
            }
        }

        // Positive hours make a timed stage. Once more than hours*3,600,000 ms have passed since
        // exchangeTime (for example 7,200,001 ms for 2 hours), the count resets and expired stages
        // are skipped. Otherwise, or for zero or negative hours, needRefresh is cleared.
        if (tbCfg.GetOneTreasureById(getIndex()).get_Hours() > 0) {
            if (nowTime - getExchangeTime() > tbCfg.GetOneTreasureById(getIndex()).get_Hours() * 3600 * 1000) {
                setEndTime(iteratorToEndTime(nowTime, tbCfg));
                setAlreadyExchangeCount(0);
            } else {
                this.needRefresh = false;
            }
        } else {
            this.needRefresh = false;
        }
    }

    public void exchangeTreasureBowl(long nowTime, TreasureBowlConfig tbCfg) {
        if (!isOver()) {
            TreasureBowlConfig.OneTreasure oneTreasureBowlData = tbCfg.GetOneTreasureById(getIndex());
            // An exchange counts only for an untimed stage, or when nowTime lies inside the window
            // starting at exchangeTime. With 0 hours no time qualifies.
            if (oneTreasureBowlData.get_Hours() < 0 || (nowTime - getExchangeTime() < oneTreasureBowlData.get_Hours() * 3600 * 1000 && nowTime - getExchangeTime() >= 0)) {

                // The count never goes past the stage's limit. Reaching it, as the third exchange
                // does with a limit of 3, moves to the exchange jump stage, restarts its window at
                // nowTime and resets the count to 0.
                if (getAlreadyExchangeCount() < oneTreasureBowlData.get_Count()) {
                    setExchangeTime(getExchangeTime());
                    setAlreadyExchangeCount(getAlreadyExchangeCount() + 1);
                }

                if (getAlreadyExchangeCount() >= oneTreasureBowlData.get_Count()) {
                    setIndex(oneTreasureBowlData.get_ExchangeJmpIndex());
                    setExchangeTime(nowTime);
                    // A finished chain or an untimed next stage gets end time -1; otherwise the
                    // end is nowTime plus the next stage's hours in milliseconds.
                    if (isOver() || tbCfg.GetOneTreasureById(getIndex()).get_Hours() < 0) {
                        setEndTime(INFI_END_TIME);
                    } else {
                        setEndTime(nowTime + tbCfg.GetOneTreasureById(getIndex()).get_Hours() * 3600 * 1000);
                    }
                    setAlreadyExchangeCount(0);
                }
            }

        }
    }

    // Skips over stages that expired without exchange until one covers nowTime; -1 means no end time
    private long iteratorToEndTime(long nowTime, TreasureBowlConfig tbCfg) {
        // Trace: exchangeTime 0, stage A of 2 hours, nowTime 5 hours. Adding 2 hours gives 2h,
        // which is not past now, so the index moves to A's no-exchange jump B. If B has 4 hours,
        // endTime becomes 6h, exchangeTime becomes nowTime, and 6h is returned.
        long endTime = getExchangeTime();
        while (endTime < nowTime) {
            // Reaching the finished index or an untimed stage stops the walk with end time -1.
            if (getIndex() == DATA_COMPLETE_INDEX) {
                endTime = INFI_END_TIME;
                break;
            } else if (tbCfg.GetOneTreasureById(getIndex()).get_Hours() < 0) {
                setExchangeTime(nowTime);
                endTime = INFI_END_TIME;
                break;
            } else {
                endTime += tbCfg.GetOneTreasureById(getIndex()).get_Hours() * 3600 * 1000;
                if (endTime > nowTime) {
                    setExchangeTime(nowTime);
                    break;
                }
                setIndex(tbCfg.GetOneTreasureById(getIndex()).get_NoneExchangeJmpIndex());
                setEndTime(endTime);
            }
        }
        return endTime;
    }

    public boolean isOver() {
        return getIndex() == DATA_COMPLETE_INDEX;
    }
}
