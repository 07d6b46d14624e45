/*
 * Holds a player's month-card records keyed by card id and turns them into a MonthCardDB protobuf
 * for storage.
 */
package com.jalrevex.corgi.server.gameserver.monthcard.data;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;

import java.util.HashMap;

public class MonthCardInfo
{
	//key : monthCardId
	private HashMap<Integer, OneMonthCardInfo> monthCardInfos;
	
	public MonthCardInfo()
	{
		monthCardInfos = new HashMap<Integer, OneMonthCardInfo>();
	}
	
	public HashMap<Integer, OneMonthCardInfo> getMonthCardInfos()
	{
		return monthCardInfos;
	}
	
	public void setMonthCardInfos(HashMap<Integer, OneMonthCardInfo> monthCardInfos)
	{
		this.monthCardInfos = monthCardInfos;
	}
	
	/**
	 * Adds one OneMonthCardInfoDB per map entry in HashMap iteration order, so the stored order is
	 * not fixed; a null or empty map yields a message with no entries.
	 */
	public DBProtocolsForServer.MonthCardDB toDBBuffer()
	{
		DBProtocolsForServer.MonthCardDB.Builder builder = DBProtocolsForServer.MonthCardDB.newBuilder();
		
		if (null != monthCardInfos && !monthCardInfos.isEmpty())
		{
			OneMonthCardInfo oneMonthCardInfo = null;
			for (Integer monthCardId : monthCardInfos.keySet())
			{
				oneMonthCardInfo = monthCardInfos.get(monthCardId);
				builder.addMonthCardInfo(oneMonthCardInfo.toProtoBufDB());
			}
		}
		
		return builder.build();
	}
}
