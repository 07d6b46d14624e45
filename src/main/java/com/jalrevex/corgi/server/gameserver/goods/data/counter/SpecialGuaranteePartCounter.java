/*
 * Holds the guarantee parts of one item, keyed by priority and ordered from highest priority down,
 * and converts them to and from the database message. getSpecialCounterGiftIdByItemId relies on
 * this order to try higher priorities first.
 */
package com.jalrevex.corgi.server.gameserver.goods.data.counter;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SpecialGuaranteePartCounter
{
    
    // 道具id
    private int itemId;
    
    // 优先级列表, 按优先级从高到低排序
    private TreeMap<Integer, GuaranteePart> guaranteeParts;
    
    public SpecialGuaranteePartCounter(int itemId)
    {
        // The reversed comparator makes iteration descending: keys 1, 3 and 2 come out as 3, 2, 1.
        // getGuaranteeParts returns this same map object, and callers add parts through it.
        guaranteeParts = new TreeMap<>(new Comparator<Integer>()
        {
            @Override
            public int compare(Integer o1,
                               Integer o2)
            {
                return o2.compareTo(o1);
            }
        });
        this.itemId = itemId;
    }
    
    public int getItemId()
    {
        return itemId;
    }
    
    public void setItemId(int itemId)
    {
        this.itemId = itemId;
    }
    
    public TreeMap<Integer, GuaranteePart> getGuaranteeParts()
    {
        return guaranteeParts;
    }
    
    public void setGuaranteeParts(TreeMap<Integer, GuaranteePart> guaranteeParts)
    {
        this.guaranteeParts = guaranteeParts;
    }

    public DBProtocolsForServer.SpecialGuaranteePartCounter toProtoBuf()
    {
        DBProtocolsForServer.SpecialGuaranteePartCounter.Builder builder = DBProtocolsForServer.SpecialGuaranteePartCounter.newBuilder();
        builder.setItemId(this.itemId);
        // Parts are written in descending priority order.
        Iterator<Map.Entry<Integer, GuaranteePart>> iterator = guaranteeParts.entrySet().iterator();
        while(iterator.hasNext())
        {
            Map.Entry<Integer, GuaranteePart> entry = iterator.next();
            GuaranteePart guaranteePart = entry.getValue();
            builder.addGuaranteePart(guaranteePart.toProtoBuf());
        }
        return builder.build();
    }

    /**
     * Adds parts to the existing map without clearing it; a part whose priority is already present
     * replaces the old one.
     */
    public void fromProtoBuf(DBProtocolsForServer.SpecialGuaranteePartCounter specialGuaranteePartCounter)
    {
        this.itemId = specialGuaranteePartCounter.getItemId();
        for (DBProtocolsForServer.GuaranteePart guaranteePart : specialGuaranteePartCounter.getGuaranteePartList())
        {
            GuaranteePart temp = new GuaranteePart();
            temp.fromProtoBuf(guaranteePart);
            this.guaranteeParts.put(temp.getPriority(), temp);
        }
    }
}
