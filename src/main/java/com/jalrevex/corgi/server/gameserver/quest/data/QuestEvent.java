/*
 * Describes one game happening that quest progress listens to: the player, an event type, and
 * integer parameters keyed by condition type. QuestManager matches the event type against quest
 * configs, then reads the parameter whose key equals a condition's type.
 */
package com.jalrevex.corgi.server.gameserver.quest.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.HashMap;
import java.util.Map;

public class QuestEvent
{
    private int playerId;
    private int eventType;
    /**
     * QuestEventFactory fills keys such as 1 for combat type, 2 for difficulty and 3 for the
     * dungeon value.
     */
    private Map<Integer, Integer> parameters = new HashMap<Integer, Integer>();
    
    public QuestEvent(int playerId, int type)
    {
        this.playerId = playerId;
        this.eventType = type;
    }
    
    /**
     * Adding the same type again overwrites the earlier value.
     */
    public void addParam(int type, int value)
    {
        parameters.put(type, value);
    }
    
    public boolean containsParam(int type)
    {
        return parameters.containsKey(type);
    }
    
    /**
     * A missing type gives 0, so a caller that must tell 0 apart from absent checks containsParam
     * first.
     */
    public int getParam(int type)
    {
        if (containsParam(type))
        {
            return parameters.get(type);
        }
        
        return 0;
    }
    
    /**
     * Replaces every field from the protobuf message and drops earlier parameters, then returns
     * this for chaining; if a key repeats in the pairs, the last value wins.
     */
    public QuestEvent fromProtoBuf(CommonProtocols.QuestEvent raw)
    {
        this.eventType = raw.getEventType();
        this.playerId = raw.getPlayerId();
        this.parameters = new HashMap<Integer, Integer>();
        for (CommonProtocols.KvPair pair : raw.getKvPairsList())
        {
            this.parameters.put(pair.getType(), pair.getValue());
        }
        return this;
    }
    
    public int getPlayerId()
    {
        return playerId;
    }
    
    public void setPlayerId(int playerId)
    {
        this.playerId = playerId;
    }
    
    public int getEventType()
    {
        return eventType;
    }
    
    public void setEventType(int eventType)
    {
        this.eventType = eventType;
    }
    
    public Map<Integer, Integer> getParameters()
    {
        return parameters;
    }
    
    public void setParameters(Map<Integer, Integer> parameters)
    {
        this.parameters = parameters;
    }
}
