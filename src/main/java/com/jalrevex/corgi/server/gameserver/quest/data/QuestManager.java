/*
 * Moves a player's quests through numeric phases in response to events, then stores the changes.
 * Processing first runs daily resets and phase promotion. It then counts the event against each
 * quest listening for that type, and repeats passes while any quest finishes. Finally it removes
 * the event from the shared queue and saves each changed quest through QuestDB. Phase 1 moves to 2
 * when its phase-2 conditions hold, phase 2 moves to 6 on its phase-6 conditions, any phase can
 * move to 5 on its phase-5 conditions, and counting uses the phase-3 conditions.
 */
package com.jalrevex.corgi.server.gameserver.quest.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QuestConfig;

import com.jalrevex.corgi.server.gameserver.quest.db.QuestDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashSet;

public class QuestManager
{
    /**
     * Always returns true. Passes after the first count only quests whose config sets loopEvent,
     * and the loop ends after the first pass in which no quest finished. changedQuestList is
     * filled here, and the caller reads it afterwards for the client sync.
     */
    public static boolean processEvent(QuestEvent questEvent, HashSet<Integer> changedQuestList,
        HashSet<QuestEvent> queue,
        PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestData playerQuestData = playerNode.getPlayerInfo().getQuestData();
        QuestConfig configCfg = configs.get_QuestConfig();
        
        int loopTimes = 1;
        
        // Resetting and promoting before counting lets a quest that has just entered phase 2 count
        // this very event.
        refreshQuest(changedQuestList, playerNode, configCfg);
        
        while (true)
        {
            boolean isQuestFinished = false;
            for (Quest quest : playerQuestData.getQuestMap().values())
            {
                QuestConfig.Quest questCfg = configCfg.GetQuestById(quest.getQuestId());
                if (questCfg == null)
                {
                    continue;
                }
                
                // after the first pass only quests flagged as loop events are counted again
                if (loopTimes != 1 && !questCfg.get_loopEvent())
                {
                    continue;
                }
                
                if (questCfg.get_eventType() != questEvent.getEventType())
                {
                    // 监听的事件是否一致
                    continue;
                }
                
                // A type-3 quest keeps counting after it finishes, but the phase check lets it
                // finish only once. E.g. with totalStepCount 5, the fifth event moves it from
                // phase 2 to 3, and a sixth event only raises doneCount to 6.
                if (questCfg.get_type() == 3)
                {
                    // quest type 3 keeps counting in phase 2 and phase 3
                    if ((quest.getPhase() != 2)
                        && (quest.getPhase() != 3))
                    {
                        continue;
                    }
                    if (!checkQuestActiveCondition(quest, configCfg, 3, questEvent,
                        playerNode))
                    {
                        continue;
                    }
                    quest.addDoneCount();
                    changedQuestList.add(quest.getQuestId());
                    if (quest.getDoneCount() >= questCfg.get_totalStepCount() && quest.getPhase() != 3)
                    {
                        
                        quest.setPhase(3);
                        isQuestFinished = true;
                    }
                }
                else
                {
                    // Other quest types count only while in phase 2, so once they reach phase 3
                    // further events are ignored.
                    if (quest.getPhase() != 2)
                    {
                        continue;
                    }
                    
                    if (checkQuestActiveCondition(quest, configCfg, 3, questEvent,
                        playerNode))
                    {
                        
                        quest.addDoneCount();
                        changedQuestList.add(quest.getQuestId());
                        if (quest.getDoneCount() >= questCfg.get_totalStepCount())
                        {
                            quest.setPhase(3);
                            isQuestFinished = true;
                            // a finished daily quest (type 1) raises its own event
                            if (questCfg.get_type() == 1)
                            {
                                // The nested event is processed at once, inside this pass, with
                                // the same queue and changed set.
                                QuestEventFactory.createFinishDailyQuestEvent(playerNode, quest.getQuestId(), queue,
                                    changedQuestList, configs);
                            }
                        }
                    }
                }
            }
            // A finish can satisfy other quests' phase conditions, such as a type-12 condition on
            // this quest's phase, so states are promoted again before the next pass.
            if (isQuestFinished)
            {
                updateQuestState(changedQuestList, playerNode, configCfg);
            }
            
            loopTimes++;
            
            if (isQuestFinished == false)
            {
                break;
            }
        }
        
        // Removing the event is how QuestEventFactory learns whether outer events are still
        // pending.
        queue.remove(questEvent);
        
        // Each changed quest is put back in the map and written to storage. Each id is handled
        // once, because the set holds no duplicates.
        for (int questId : changedQuestList)
        {
            Quest quest = playerNode.getPlayerInfo().getQuestData().getQuest(questId);
            updateQuest(playerNode, quest);
        }
        
        return true;
    }
    
    /**
     * Returns false as soon as one condition of the given phase fails, and false for a quest id
     * that has no config. When the phase has no conditions, phases 2 and 3 pass but phases 5 and 6
     * fail, so a quest is never moved to 5 or 6 without explicit conditions for that phase.
     */
    private static boolean checkQuestActiveCondition(Quest quest, QuestConfig questCfg, int phaseType,
                                                     QuestEvent questEvent,
                                                     PlayerNode playerNode)
    {
        int conditionCount = 0;
        QuestConfig.Quest questConfig = questCfg.GetQuestById(quest.getQuestId());
        if (questConfig == null)
        {
            return false;
        }
        for (int i = 0; i < questConfig.Get_conditionsCount(); ++i)
        {
            QuestConfig.Condition cfg = questConfig.GetConditionByIndex(i);
            if (cfg.get_phase() == phaseType)
            {
                conditionCount++;
                if (!checkCondition(cfg, questEvent, quest, questCfg, playerNode))
                {
                    return false;
                }
            }
        }
        // phases 6 and 5 need at least one configured condition
        if (phaseType == 6
            || phaseType == 5)
        {
            if (conditionCount == 0)
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Types 12 and 18 first check a referenced quest's phase and the player's level. With no
     * event, as during state promotion, a condition that passes those checks holds. With an event,
     * the event must also carry a parameter keyed by the condition type, and that value is
     * compared. Event-24 quests are the exception: the quest named by parameter 23 must exist,
     * must have the condition's quest type, and its phase is compared instead.
     */
    private static boolean checkCondition(QuestConfig.Condition cfg,
                                          QuestEvent questEvent,
                                          Quest quest,
                                          QuestConfig config,
                                          PlayerNode playerNode)
    {
        QuestData questData = playerNode.getPlayerInfo().getQuestData();
        switch (cfg.get_type())
        {
            case 12:
                // 完成某个任务的条件
                if (!questData.getQuestMap().containsKey(cfg.get_questId()))
                {
                    return false;
                }
                if (!QuestConfig.CompareConditionValue(cfg, questData.getQuestMap().get(cfg.get_questId()).getPhase()))
                {
                    return false;
                }
                break;
            case 18:
                // 当前人物等级
                if (!QuestConfig.CompareConditionValue(cfg, playerNode.getGamePlayer().getLevel()))
                {
                    return false;
                }
                break;
        }
        
        // 检测事件参数
        if (questEvent != null)
        {
            // Even conditions of type 12 or 18 must appear as event parameters whenever an event
            // is given.
            if (!questEvent.containsParam(cfg.get_type()))
            {
                return false;
            }
            
            QuestConfig.Quest questConfig = config.GetQuestById(quest.getQuestId());
            if (questConfig == null)
            {
                return false;
            }
            
            // event 24: a daily quest was finished, parameter 23 carries its id
            if (questConfig.get_eventType() == 24)
            {
                Quest oneQuest = questData.getQuestMap().get(questEvent
                    .getParam(23));
                if (oneQuest == null)
                {
                    return false;
                }
                
                QuestConfig.Quest oneQuestConfig = config.GetQuestById(oneQuest.getQuestId());
                if (oneQuestConfig == null)
                {
                    return false;
                }
                if (oneQuestConfig.get_type() != cfg.get_questType())
                {
                    return false;
                }
                return QuestConfig.CompareConditionValue(cfg, oneQuest.getPhase());
                
            }
            
            // E.g. a condition of type 1 compares the event's parameter 1, which is the combat
            // type set by QuestEventFactory.
            return QuestConfig.CompareConditionValue(cfg, questEvent.getParam(cfg.get_type()));
        }
        return true;
    }
    
    /**
     * Sets the phase directly and stores it, without checking conditions or recording a changed
     * id; an unknown id does nothing.
     */
    public static void updateQuestPhase(int questId, PlayerNode playerNode, int questPhase)
    {
        QuestData questData = playerNode.getPlayerInfo().getQuestData();
        Quest quest = questData.getQuest(questId);
        if (quest == null)
        {
            return;
        }
        if (quest != null)
        {
            quest.setPhase(questPhase);
            QuestDB.updateQuest(playerNode.getPlayerId(), quest);
        }
    }
    
    /**
     * Puts the quest in the map under its id and writes it for this player, so the map and storage
     * hold the same state.
     */
    public static void updateQuest(PlayerNode playerNode, Quest quest)
    {
        QuestData questData = playerNode.getPlayerInfo().getQuestData();
        questData.update(quest);
        QuestDB.updateQuest(playerNode.getPlayerId(), quest);
    }
    
    /**
     * Daily resets run before promotion, so a quest that was just reset to phase 1 can be promoted
     * again in the same call.
     */
    public static void refreshQuest(HashSet<Integer> changedQuestList, PlayerNode playerNode, QuestConfig config)
    {
        QuestData questData = playerNode.getPlayerInfo().getQuestData();
        questData.refreshQuest(config);
        updateQuestState(changedQuestList, playerNode, config);
    }
    
    /**
     * The checks chain within one pass: a quest promoted from 1 to 2 is tested for phase 6 at
     * once, and every quest, whatever its phase, is tested for phase 5. A null changedQuestList is
     * allowed; it only skips recording ids.
     */
    public static void updateQuestState(HashSet<Integer> changedQuestList, PlayerNode playerNode,
        QuestConfig configCfg)
    {
        QuestData questData = playerNode.getPlayerInfo().getQuestData();
        for (Quest quest : questData.getQuestMap().values())
        {
            boolean isChange = false;
            if (quest.getPhase() == 1)
            {
                if (checkQuestActiveCondition(quest, configCfg, 2, null,
                    playerNode))
                {
                    quest.setPhase(2);
                    isChange = true;
                }
            }
            
            if (quest.getPhase() == 2)
            {
                if (checkQuestActiveCondition(quest, configCfg, 6, null,
                    playerNode))
                {
                    quest.setPhase(6);
                    isChange = true;
                }
            }
            
            if (checkQuestActiveCondition(quest, configCfg, 5, null, playerNode))
            {
                quest.setPhase(5);
                isChange = true;
            }
            
            if (isChange)
            {
                if (changedQuestList != null)
                {
                    changedQuestList.add(quest.getQuestId());
                }
            }
        }
    }
}
