/*
 * Holds one recruit group's parts, keyed by priority, and converts them to and from the protobuf
 * record. The reversed comparator makes the map iterate from the highest priority down. As a
 * result, toProtoBuf writes the parts in that order, and callers walking getMultiParts see higher
 * priorities first. fromProtoBuf adds to the existing map instead of replacing it: a loaded part
 * overwrites a part with the same priority, and all other parts stay.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 特殊多部招募数据，各部分按优先级从大到小排列
 */
public class SpecialMultiPart
{
    // 不同的招募组记录
    private int recruitId;
    // 按优先级降序记录各部分的具体信息
    private TreeMap<Integer, MultiPart> multiParts = new TreeMap<Integer, MultiPart>(new Comparator<Integer>()
    {
        @Override
        public int compare(Integer o1, Integer o2)
        {
            // Swapping the arguments gives descending order, so keys 1, 5 and 3 iterate as 5, 3,
            // 1.
            return o2.compareTo(o1);
        }
    });

    public SpecialMultiPart(int recruitId)
    {
        this.recruitId = recruitId;
    }

    public int getRecruitId()
    {
        return recruitId;
    }

    public void setRecruitId(int recruitId)
    {
        this.recruitId = recruitId;
    }

    public TreeMap<Integer, MultiPart> getMultiParts()
    {
        return multiParts;
    }

    public void setMultiParts(TreeMap<Integer, MultiPart> multiParts)
    {
        this.multiParts = multiParts;
    }

    public DBProtocolsForServer.SpecialMultiPart toProtoBuf()
    {
        DBProtocolsForServer.SpecialMultiPart.Builder builder = DBProtocolsForServer.SpecialMultiPart.newBuilder();

        builder.setRecruitId(recruitId);
        // Entries come out in descending priority, so the repeated field is stored highest first.
        for (Map.Entry<Integer, MultiPart> entry : multiParts.entrySet())
            builder.addMultiPart(entry.getValue().toProtoBuf());

        return builder.build();
    }

    public void fromProtoBuf(DBProtocolsForServer.SpecialMultiPart specialMultiPart)
    {
        recruitId = specialMultiPart.getRecruitId();

        for (DBProtocolsForServer.MultiPart multiPart : specialMultiPart.getMultiPartList())
        {
            MultiPart temp = new MultiPart();

            temp.fromProtoBuf(multiPart);

            // The key is the part's own priority, so if two saved records share a priority, only
            // the later one is kept.
            multiParts.put(temp.getPriority(), temp);
        }
    }
}
