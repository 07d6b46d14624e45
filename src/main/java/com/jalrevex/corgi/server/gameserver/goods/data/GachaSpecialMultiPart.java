/*
 * Groups every priority stage of one recruit id, keyed by priority, with a draw counter for the
 * recruit as a whole. GachaSpecialMultiPartData walks this stage map to choose which stage fires,
 * and saving nests each stage's own protobuf form inside this one.
 */
package com.jalrevex.corgi.server.gameserver.goods.data;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 招募多阶段特殊招募数据
 *  
 */
public class GachaSpecialMultiPart
{
	private int gachaId;

	private int alreadyOpenCount; // 已经抽取过多少次
	
	/**
	 * 自定义比较器，对priority 降序排列
	 */
	private TreeMap<Integer, GachaMultiPart> multiParts = new TreeMap<Integer, GachaMultiPart>(new Comparator<Integer>()
	{
		@Override
		public int compare(Integer o1, Integer o2)
		{
			return o2.compareTo(o1);
		}
	});

	public GachaSpecialMultiPart(int recruitId)
	{
		this.gachaId = recruitId;
		this.alreadyOpenCount = 0;
	}
	
	public void setGachaId(int gachaId)
	{
		this.gachaId = gachaId;
	}
	
	public TreeMap<Integer, GachaMultiPart> getMultiParts()
	{
		return multiParts;
	}

	public void setMultiParts(TreeMap<Integer, GachaMultiPart> multiParts)
	{
		this.multiParts = multiParts;
	}
	
	public int getAlreadyOpenCount()
	{
		return alreadyOpenCount;
	}

	public void addAlreadyOpenCount()
	{
		++this.alreadyOpenCount;
	}
	
	public void setAlreadyOpenCount(int alreadyOpenCount)
	{
		this.alreadyOpenCount = alreadyOpenCount;
	}
	
	public int getGachaId()
	{
		return gachaId;
	}

	public DBProtocolsForServer.GachaSpecialMultiPart toProtoBuf()
	{
		DBProtocolsForServer.GachaSpecialMultiPart.Builder builder = DBProtocolsForServer.GachaSpecialMultiPart.newBuilder();
		builder.setGachaId(gachaId);
		builder.setAlreadyOpenCount(alreadyOpenCount);
		
		for(Map.Entry<Integer, GachaMultiPart> entry : this.multiParts.entrySet())
		{
			builder.addMultiPart(entry.getValue().toProtoBuf());
		}
		return builder.build();
	}

	public void fromProtoBuf(DBProtocolsForServer.GachaSpecialMultiPart specialMultiPart)
	{
		this.gachaId = specialMultiPart.getGachaId();
		this.alreadyOpenCount = specialMultiPart.getAlreadyOpenCount();
		for(DBProtocolsForServer.GachaMultiPart multiPart : specialMultiPart.getMultiPartList())
		{
			GachaMultiPart temp = new GachaMultiPart();
			temp.fromProtoBuf(multiPart);
			// A repeated priority in the saved list replaces the earlier stage with the later one.
			this.multiParts.put(temp.getPriority(), temp);
		}
	}
}
