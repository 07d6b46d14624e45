/*
 * Maps quest id to one player's Quest objects and resets daily quests once their reset time has
 * passed.
 */
package com.jalrevex.corgi.server.gameserver.quest.data;

import ClientServerCommon.QuestConfig;

import com.jalrevex.corgi.server.common.ServerUtil;

import java.util.HashMap;

public class QuestData
{
    private HashMap<Integer, Quest> questMap = new HashMap<Integer, Quest>();
    
    /**
     * For each held quest, reads its config and calls refresh only when the reset type is 4 and
     * ServerUtil reports that the daily reset time has passed since the quest's lastResetTime;
     * other reset types are left untouched.
     */
    public void refreshQuest(QuestConfig config)
    {
        for (Quest quest : questMap.values())
        {
            int questId = quest.getQuestId();
            QuestConfig.Quest questConfig = config.GetQuestById(questId);
            // reset type 4: quests reset at the daily reset time
            if (questConfig.get_resetType() == 4)
            {
                if (ServerUtil.isNeedRefresh(config.get_dailyResetDateTime(), quest.getLastResetTime()))
                {
                    quest.refresh();
                }
            }
        }
    }
    
    public Quest getQuest(int id)
    {
        return this.questMap.get(id);
    }
    
    public boolean hasQuest(int id)
    {
        return questMap.containsKey(id);
    }
    
    /**
     * The map is keyed by the quest's own id, so an existing entry with the same id is replaced.
     */
    public void update(Quest quest)
    {
        this.questMap.put(quest.getQuestId(), quest);
    }
    
    /**
     * Returns the live map, which QuestManager iterates and changes in place.
     */
    public HashMap<Integer, Quest> getQuestMap()
    {
        return questMap;
    }
    
    public void setQuestMap(HashMap<Integer, Quest> questMap)
    {
        this.questMap = questMap;
    }
}
