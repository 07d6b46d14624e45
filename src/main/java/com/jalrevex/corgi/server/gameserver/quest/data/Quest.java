/*
 * Holds one player's progress on one quest: its config id, its numeric phase, its done count and
 * the time of its last reset, plus a protobuf form for the client. QuestData keeps these per
 * player, and QuestManager advances doneCount and phase as events arrive.
 */
package com.jalrevex.corgi.server.gameserver.quest.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

public class Quest
{
    // 对应任务表的q_id;
    private int questId;
    
    // 任务当前状态 - 前提条件未满足|前提条件已经满足|结束条件已经满足;
    private int phase;
    
    // 任务进度,随着事件的增加而增加
    private int doneCount;
    
    // 上次更新时间
    private long lastResetTime;
    
    /**
     * A new quest starts in phase 1 with no progress; lastResetTime stays 0 until refresh sets it.
     */
    public Quest(int questId)
    {
        this.questId = questId;
        this.phase = 1;
        this.doneCount = 0;
    }
    
    /**
     * Rebuilds a quest from stored values: step becomes doneCount, and lastResetTime is left at 0.
     */
    public Quest(int questId, int phase, int step)
    {
        this.questId = questId;
        this.phase = phase;
        this.doneCount = step;
    }
    
    /**
     * Returns the quest to phase 1 with zero progress and stamps the current time, which
     * QuestData.refreshQuest later compares against the daily reset time.
     */
    public void refresh()
    {
        this.phase = 1;
        this.doneCount = 0;
        this.lastResetTime = System.currentTimeMillis();
    }
    
    public void addDoneCount()
    {
        this.doneCount++;
    }
    
    /**
     * Copies all four fields, so this object also takes over the other quest's id.
     */
    public void copyFrom(Quest from)
    {
        this.questId = from.questId;
        this.phase = from.phase;
        this.doneCount = from.doneCount;
        this.lastResetTime = from.lastResetTime;
    }
    
    /**
     * The client gets doneCount as the current step; lastResetTime is not sent.
     */
    public CommonProtocols.Quest toProtoBuf()
    {
        CommonProtocols.Quest.Builder result = CommonProtocols.Quest.newBuilder();
        result.setQuestId(this.questId);
        result.setCurrentStep(this.doneCount);
        result.setPhase(this.phase);
        return result.build();
    }
    
    public int getQuestId()
    {
        return questId;
    }
    
    public void setQuestId(int questId)
    {
        this.questId = questId;
    }
    
    public int getPhase()
    {
        return phase;
    }
    
    public void setPhase(int phase)
    {
        this.phase = phase;
    }
    
    public int getDoneCount()
    {
        return doneCount;
    }
    
    public void setDoneCount(int doneCount)
    {
        this.doneCount = doneCount;
    }
    
    public long getLastResetTime()
    {
        return lastResetTime;
    }
    
    public void setLastResetTime(long lastResetTime)
    {
        this.lastResetTime = lastResetTime;
    }
}
