/*
 * Builds quest events for game actions, drives them through QuestManager, and then pushes the
 * changed quests to the client. Each create method makes an event of a fixed type with its
 * parameters, puts it in a pending queue, and processes it; QuestManager removes each event from
 * the queue once it is done. The client sync runs only when the queue is empty. So when a finished
 * daily quest raises a nested event while the outer event is still queued, the nested call returns
 * early, and the outermost call syncs the whole shared set of changed quest ids.
 */
package com.jalrevex.corgi.server.gameserver.quest.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.quest.logic.SyncQuestInfo;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.HashSet;

public class QuestEventFactory
{
    /**
     * Top-level entry: starts a fresh set of changed ids and uses server id 0.
     */
    private static void processEvent(PlayerNode playerNode, QuestEvent questEvent, HashSet<QuestEvent> queue,
        ConfigDatabase configs)
    {
        HashSet<Integer> changedQuestList = new HashSet<Integer>();
        processEvent(playerNode, 0, questEvent, queue, changedQuestList, configs);
    }
    
    /**
     * Nested entry: keeps the caller's set of changed ids, so ids changed by a nested event land
     * in the set that the outer call will sync.
     */
    private static void processEvent(PlayerNode playerNode, QuestEvent questEvent, HashSet<QuestEvent> queue,
        HashSet<Integer> changedQuestList,
        ConfigDatabase configs)
    {
        processEvent(playerNode, 0, questEvent, queue, changedQuestList, configs);
    }
    
    /**
     * QuestManager updates quest states first and removes this event from the queue. Any event
     * still queued means this call runs inside an outer one, so syncing is left to that outer
     * call.
     */
    public static void processEvent(PlayerNode playerNode, int serverId, QuestEvent questEvent,
        HashSet<QuestEvent> queue, HashSet<Integer> changedQuestList, ConfigDatabase configs)
    {
        /*
         * - 先刷新任务状态 - 查看队列是否不为空 - 新进事件 - 查看队列是否为空
         */
        // 先刷新任务状态
        QuestManager.processEvent(questEvent, changedQuestList, queue, playerNode, configs);
        
        // 队列不为空，说明有因为达成条件引发假事件
        if (queue.size() > 0)
        {
            return;
        }
        else
        {
            SyncQuestInfo.doSync(playerNode, changedQuestList);
        }
    }

    /**
     * Takes a batch that the caller has already put in the queue in full. Each event leaves the
     * queue only when it is processed, so the sync happens once, after the last event, and covers
     * every id changed by the batch.
     */
    public static void processEvent(PlayerNode playerNode, ArrayList<QuestEvent> questEvents,
            HashSet<QuestEvent> queue, HashSet<Integer> changedQuestList, ConfigDatabase configs)
    {
        for (QuestEvent event : questEvents)
        {
            QuestManager.processEvent(event, changedQuestList, queue, playerNode, configs);
        }

        if (queue.size() > 0)
        {
            return;
        }
        else
        {
            SyncQuestInfo.doSync(playerNode, changedQuestList);
        }
    }
    
    /**
     * Called from QuestManager when a type-1 quest reaches phase 3. It shares the caller's queue
     * and changed set, so the outer processing still owns the sync.
     */
    public static void createFinishDailyQuestEvent(PlayerNode playerNode, int QuestId, HashSet<QuestEvent> queue,
            HashSet<Integer> changedQuestList, ConfigDatabase configs)
    {
        // event 24: a daily quest was finished, parameter 23 carries its id
        QuestEvent questEvent = new QuestEvent(playerNode.getPlayerId(), 24);
        questEvent.addParam(23, QuestId);
        
        queue.add(questEvent);
        processEvent(playerNode, questEvent, queue, changedQuestList, configs);
    }
    
    /**
     * Event type 3 carries the activity id under parameter key 13.
     */
    public static void createDoActivityEvent(PlayerNode playerNode, int ActivityId, ConfigDatabase configs)
    {
        QuestEvent activtiyEvent = new QuestEvent(playerNode.getPlayerId(), 3);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        
        activtiyEvent.addParam(13, ActivityId);
        
        queue.add(activtiyEvent);
        processEvent(playerNode, activtiyEvent, queue, configs);
    }

    /**
     * One combat gives one type-1 event. A count above 1 gives that many identical events,
     * processed as a batch and synced once. QuestEvent keeps identity equality, so the identical
     * events stay separate entries in the HashSet queue; e.g. with combatCount 3, only the third
     * event's removal empties the queue. A count of 0 or below takes the batch branch with no
     * events and calls the sync with an empty set.
     */
    public static void createCombatEvent(PlayerNode playerNode, int combatType,
        int difficult, int commonDungeon, int combatCount, ConfigDatabase configs)
    {

        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        if (combatCount == 1)
        {
            QuestEvent comEvent = new QuestEvent(playerNode.getPlayerId(), 1);
            comEvent.addParam(1, combatType);
            // Difficulty -1 adds no parameter 2, so any quest condition of type 2 fails for this
            // event, because checkCondition needs the parameter to be present.
            if (difficult != -1)
            {
                comEvent.addParam(2, difficult);
            }
            comEvent.addParam(3, commonDungeon);
            queue.add(comEvent);
            processEvent(playerNode, comEvent, queue, configs);
        }
        else
        {
            ArrayList<QuestEvent> multipleEvents = new ArrayList<>();
            for (int i = 0; i < combatCount; i++)
            {
                QuestEvent comEvent = new QuestEvent(playerNode.getPlayerId(), 1);
                comEvent.addParam(1, combatType);
                if (difficult != -1)
                {
                    comEvent.addParam(2, difficult);
                }
                comEvent.addParam(3, commonDungeon);
                multipleEvents.add(comEvent);
                queue.add(comEvent);
            }
            HashSet<Integer> changedQuestList = new HashSet<Integer>();
            processEvent(playerNode, multipleEvents, queue, changedQuestList, configs);
        }
    }
    
    /**
     * A combat event with parameter 1 set to 8 and no difficulty or dungeon parameters, so
     * conditions on keys 2 or 3 fail for it.
     */
    public static void createMelaleucaCombatEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent comEvent = new QuestEvent(playerNode.getPlayerId(), 1);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        
        comEvent.addParam(1, 8);
        
        queue.add(comEvent);
        processEvent(playerNode, comEvent, queue, configs);
    }
    
    /**
     * Events of types 29 to 34 carry no parameters. They can only advance quests that have no
     * phase-3 conditions, because each such condition needs its key among the event parameters.
     */
    public static void createMelaleucaChallengeEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent meChEvent = new QuestEvent(playerNode.getPlayerId(), 29);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        queue.add(meChEvent);
        processEvent(playerNode, meChEvent, queue, configs);
    }
    
    public static void createBuyTavernEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent buyEvent = new QuestEvent(playerNode.getPlayerId(), 2);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        queue.add(buyEvent);
        processEvent(playerNode, buyEvent, queue, configs);
    }
    
    /**
     * Arena combat reuses event type 1 with parameter 1 set to 4.
     */
    public static void createArenaCombatEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent comEvent = new QuestEvent(playerNode.getPlayerId(), 1);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        
        comEvent.addParam(1, 4);
        
        queue.add(comEvent);
        processEvent(playerNode, comEvent, queue, configs);
    }
    
    public static void createUseStaminaItemEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent meChEvent = new QuestEvent(playerNode.getPlayerId(), 30);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        queue.add(meChEvent);
        processEvent(playerNode, meChEvent, queue, configs);
    }
    
    public static void createWolfSmokeJoinEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent wolfSmokeJoinEvent = new QuestEvent(playerNode.getPlayerId(), 31);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        queue.add(wolfSmokeJoinEvent);
        processEvent(playerNode, wolfSmokeJoinEvent, queue, configs);
    }
    
    public static void createCombatFriendEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent combatFriendEvent = new QuestEvent(playerNode.getPlayerId(), 32);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        queue.add(combatFriendEvent);
        processEvent(playerNode, combatFriendEvent, queue, configs);
    }
    
    public static void createInviteCodeEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent inviteCodeEvent = new QuestEvent(playerNode.getPlayerId(), 33);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        queue.add(inviteCodeEvent);
        processEvent(playerNode, inviteCodeEvent, queue, configs);
    }
    
    public static void createFacebookRewardEvent(PlayerNode playerNode, ConfigDatabase configs)
    {
        QuestEvent facebookRewardEvent = new QuestEvent(playerNode.getPlayerId(), 34);
        HashSet<QuestEvent> queue = new HashSet<QuestEvent>();
        queue.add(facebookRewardEvent);
        processEvent(playerNode, facebookRewardEvent, queue, configs);
    }
}
