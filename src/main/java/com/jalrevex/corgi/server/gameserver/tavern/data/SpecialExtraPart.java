/*
 * Groups every ExtraPart of one recruit id, keyed by priority. The map sorts keys in descending
 * order, so iteration meets the highest priority first; SpecialExtraPartData depends on that order
 * to grant the top eligible priority and stop. Saving writes the recruit id and each part in that
 * order, and loading rebuilds the parts and keys them by their stored priority.
 */
package com.jalrevex.corgi.server.gameserver.tavern.data;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SpecialExtraPart
{
	private int recruitId = 0;
	private TreeMap<Integer, ExtraPart> extraParts;

	public SpecialExtraPart(int recruitId)
	{
		//此处必须指定map的排序方式,防止多重机活动无法默认按优先级有序操作
		this.extraParts = new TreeMap<>(new Comparator<Integer>()
		{
			@Override
			public int compare(Integer o1, Integer o2)
			{
				// Reversed comparison: priority 3 comes before 2, then 1.
				return o2.compareTo(o1);
			}
		});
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

	public TreeMap<Integer, ExtraPart> getExtraParts()
	{
		return extraParts;
	}

	/**
	 * The map passed in should use the same descending comparator, or the highest-priority-first
	 * order is lost.
	 */
	public void setExtraParts(TreeMap<Integer, ExtraPart> extraParts)
	{
		this.extraParts = extraParts;
	}

	public DBProtocolsForServer.SpecialExtraPart toProtoBuf()
	{
		DBProtocolsForServer.SpecialExtraPart.Builder builder = DBProtocolsForServer.SpecialExtraPart.newBuilder();
		builder.setRecruitId(recruitId);
		for (Map.Entry<Integer, ExtraPart> temp : extraParts.entrySet())
		{
			builder.addExtraPart(temp.getValue().toProtoBuf());
		}

		return builder.build();
	}

	public void fromProtoBuf(DBProtocolsForServer.SpecialExtraPart specialExtraPart)
	{
		recruitId = specialExtraPart.getRecruitId();
		for (DBProtocolsForServer.ExtraPart extraPart : specialExtraPart.getExtraPartList())
		{
			ExtraPart temp = new ExtraPart();
			temp.fromProtoBuf(extraPart);
			// If two saved parts share a priority, the later one replaces the earlier one.
			extraParts.put(temp.getPriority(), temp);
		}
	}

}
