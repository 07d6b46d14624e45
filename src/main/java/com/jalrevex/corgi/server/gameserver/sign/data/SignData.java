/*
 * Holds one player's monthly sign-in state and keeps it current for the month. refreshSignData
 * compares the stored serverTime's year and month with the clock. When they differ it zeroes every
 * counter and the day bits, and it restamps serverTime either way. toProtobuf turns the state into
 * the client message, sending the remaining free remedy signs rather than the used count.
 */
package com.jalrevex.corgi.server.gameserver.sign.data;

import ClientServerCommon.DailySignInConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.common.TimeRange;

import java.util.Calendar;

public class SignData {
    /**
     * Day bitmask; SignMgr reads bit day-1 through Bit32 for the day held in serverTime.
     */
    private int signDetails;
    /**
     * Packed YYYYMMDD-style int: the year is value/10000, the month is the middle two digits and
     * the day is value%100.
     */
    private int serverTime;
    private int signCount;
    private int freeSignCount;
    private int remedySignCount;

    public int getRemedySignCount() {
        return remedySignCount;
    }

    public void setRemedySignCount(int remedySignCount) {
        this.remedySignCount = remedySignCount;
    }

    public int getSignDetails() {
        return signDetails;
    }

    public void setSignDetails(int signDetails) {
        this.signDetails = signDetails;
    }

    public int getServerTime() {
        return serverTime;
    }

    public void setServerTime(int serverTime) {
        this.serverTime = serverTime;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public int getFreeSignCount() {
        return freeSignCount;
    }

    public void setFreeSignCount(int freeSignCount) {
        this.freeSignCount = freeSignCount;
    }

    public void addSignCount() {
        this.signCount += 1;
    }

    public void addFreeSignCount() {
        this.freeSignCount += 1;
    }

    public void addRemedySignCount() {
        this.remedySignCount += 1;
    }

    public void refreshSignData() {
        Calendar now = Calendar.getInstance();
        TimeRange _now = new TimeRange(now);

        int _year = this.serverTime / 10000;
        int _month = this.serverTime % 10000 / 100;
        // On a month change everything resets, so a bit set last month can't block the same day
        // this month.
        if (_now.getYear() != _year || _now.getMonth() != _month) {
            this.remedySignCount = 0;
            this.signCount = 0;
            this.signDetails = 0;
            this.freeSignCount = 0;
            this.serverTime = TimeRange.refreshServerTime();
        } else {
            this.serverTime = TimeRange.refreshServerTime();
        }
    }

    public CommonProtocols.SignData toProtobuf(DailySignInConfig signConfig) {
        CommonProtocols.SignData.Builder builder = CommonProtocols.SignData.newBuilder();
        builder.setServerTime(this.serverTime);
        builder.setSignDetails(this.signDetails);
        builder.setSignCount(this.signCount);
        // The stored count is the free remedies already used, so the remainder is sent; for
        // example config 3 and used 5 gives -2, which is clamped to 0.
        int freeSignCount = signConfig.get_freeRemedySignInTimes() - this.freeSignCount;
        if (freeSignCount < 0) {
            freeSignCount = 0;
        }
        builder.setFreeSignCount(freeSignCount);
        builder.setRemedySignCount(this.remedySignCount);
        return builder.build();
    }

}
