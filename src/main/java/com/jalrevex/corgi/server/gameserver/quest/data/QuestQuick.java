/*
 * Carries a last reset time and the counts of goal, daily and repeated quests whose rewards can be
 * picked, and converts them to the matching protobuf message in one call.
 */
package com.jalrevex.corgi.server.gameserver.quest.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

public class QuestQuick
{
    /**
     * The fields are package-private, so classes in this package can read and set them without the
     * accessors.
     */
    long lastResetTime;
    // 当前可完成的目标任务个数
    int canPickGoalQuestsCount;
    
    // 当前可完成的每日任务个数
    int canPickDailyQuestsCount;
    
    // 当前可完成的重复任务个数
    int canPickRepeatedQuestsCount;
    
    /**
     * Takes the counts in goal, daily, repeated order; all are int, so the compiler cannot catch
     * swapped arguments.
     */
    public QuestQuick(long resetTime, int canGoal, int canDaily, int canRepeated)
    {
        this.lastResetTime = resetTime;
        this.canPickGoalQuestsCount = canGoal;
        this.canPickDailyQuestsCount = canDaily;
        this.canPickRepeatedQuestsCount = canRepeated;
    }
    
    /**
     * Sends all four values in one message, whether they came from the constructor, the setters or
     * direct field writes.
     */
    public CommonProtocols.QuestQuick toProtoBuf()
    {
        CommonProtocols.QuestQuick.Builder result = CommonProtocols.QuestQuick.newBuilder();
        result.setLastResetTime(this.lastResetTime);
        result.setCanPickDailyQuestsCount(this.canPickDailyQuestsCount);
        result.setCanPickGoalQuestsCount(this.canPickGoalQuestsCount);
        result.setCanPickRepeatedQuestsCount(this.canPickRepeatedQuestsCount);
        return result.build();
    }
    
    public long getLastResetTime()
    {
        return lastResetTime;
    }
    
    public void setLastResetTime(long lastResetTime)
    {
        this.lastResetTime = lastResetTime;
    }
    
    public int getCanPickGoalQuestsCount()
    {
        return canPickGoalQuestsCount;
    }
    
    public void setCanPickGoalQuestsCount(int canPickGoalQuestsCount)
    {
        this.canPickGoalQuestsCount = canPickGoalQuestsCount;
    }
    
    public int getCanPickDailyQuestsCount()
    {
        return canPickDailyQuestsCount;
    }
    
    public void setCanPickDailyQuestsCount(int canPickDailyQuestsCount)
    {
        this.canPickDailyQuestsCount = canPickDailyQuestsCount;
    }
}
