/*
 * Per-world entry record kept in the player's marvellous world map. initMarvellous creates it,
 * bumps both counters on each entry and zeroes dailyCount once the daily refresh time passes,
 * while maxCount keeps growing.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.data;

// 玩家Marvellous世界状态的登记
public class MarvellousWorldStatus
{
    // 最后刷新的时间
    private long lastFreshTime = 0;

    // 当前每天已经进入的第几次
    private int dailyCount = 0;

    // 总的进入的累计次数
    private int maxCount = 0;

    /**
     * initMarvellous builds new entries with the current time and both counts at 1.
     */
    public MarvellousWorldStatus(long lastFreshTime, int dailyCount, int maxCount)
    {
        this.lastFreshTime = lastFreshTime;
        this.dailyCount = dailyCount;
        this.maxCount = maxCount;
    }

    public long getLastFreshTime()
    {
        return lastFreshTime;
    }

    public void setLastFreshTime(long lastFreshTime)
    {
        this.lastFreshTime = lastFreshTime;
    }

    public int getDailyCount()
    {
        return dailyCount;
    }

    public void setDailyCount(int dailyCount)
    {
        this.dailyCount = dailyCount;
    }

    public int getMaxCount()
    {
        return maxCount;
    }

    public void setMaxCount(int maxCount)
    {
        this.maxCount = maxCount;
    }

}
