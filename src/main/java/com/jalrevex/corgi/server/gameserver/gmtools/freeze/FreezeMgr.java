/*
 * Singleton that keeps an in-memory map from player id to freeze data. init loads the map once
 * from FreezeDB. Each freeze and unfreeze then changes the map first and writes through to the
 * database. isFreeze answers from memory by comparing the end time with the clock, so entries past
 * their end stop counting without being removed, and getFreezeInfo still lists them.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.freeze;

import com.jalrevex.corgi.protocol.CommonProtocols;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FreezeMgr
{
	public static int FREEZE = 1;
	public static int UNFREEZE = 2;
	
	private static FreezeMgr instance = new FreezeMgr();
	
	private FreezeMgr()
	{
		
	}
	
	public static FreezeMgr getInstance()
	{
		return instance;
	}
	
	private ConcurrentHashMap<Integer, FreezeData> frozenPlayerIds = new ConcurrentHashMap<>();
	
	public boolean init()
	{
		// init replaces the whole map, so it must run before lookups can see stored freezes.
		frozenPlayerIds = FreezeDB.selectAllFreeze();
		return true;
	}
	
	public boolean isFreeze(int playerId)
	{
		FreezeData data = frozenPlayerIds.get(playerId);
		if (data == null)
		{
			return false;
		}
		
		return data.getFreezeEndTime() > System.currentTimeMillis();
	}
	
	public boolean freeze(int playerId, long frozenTime)
	{
		long now = System.currentTimeMillis();
		// A past end time is rejected and nothing is stored, for example frozenTime = now - 1; an
		// end time equal to now is accepted.
		if (frozenTime < now)
		{
			return false;
		}
		FreezeData data = new FreezeData();
		data.setFreezeStartTime(now);
		data.setFreezeEndTime(frozenTime);
		// Memory is updated before the asynchronous write, so isFreeze sees the change at once.
		// Freezing an already frozen player overwrites its start and end times.
		frozenPlayerIds.put(playerId, data);
		FreezeDB.updateFreezeData(playerId, data);
		return true;
	}
	
	public void unfreeze(int playerId)
	{
		frozenPlayerIds.remove(playerId);
		FreezeDB.deleteFreeze(playerId);
	}
	
	public List<CommonProtocols.FreezeInfo> getFreezeInfo()
	{
		List<CommonProtocols.FreezeInfo> freezeInfos = new ArrayList<>();
		for (Map.Entry<Integer, FreezeData> entry : frozenPlayerIds.entrySet())
		{
			CommonProtocols.FreezeInfo.Builder builder = CommonProtocols.FreezeInfo.newBuilder();
			builder.setPlayerId(entry.getKey());
			builder.setFreezeStartTime(entry.getValue().getFreezeStartTime());
			builder.setFreezeEndTime(entry.getValue().getFreezeEndTime());
			freezeInfos.add(builder.build());
		}
		return freezeInfos;
	}
}
