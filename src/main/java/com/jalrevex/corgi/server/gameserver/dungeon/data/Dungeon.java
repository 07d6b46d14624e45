/*
 * Holds one player's record for one dungeon and builds the client protobuf from it.
 */
package com.jalrevex.corgi.server.gameserver.dungeon.data;

import com.jalrevex.corgi.protocol.CommonProtocols;

/**
 * One dungeon of a player: its zone, status, best star record and today's completions.
 */
public class Dungeon
{
	private int zoneId;
	private int dungeonId;
	private int status;
	/**
	 * Stars of the best win. Any value above 0 counts as passed in DungeonMgr.openZones and in
	 * DungeonUtil.firstPassCompensate.
	 */
	private int bestRecord;
	private int todayCompleteTimes;

	/**
	 * The best record and today's completions start at 0. The loader, the combat handler and the
	 * GM tool all create dungeons here.
	 */
	public static Dungeon createDungeonWithStatus(int zoneId, int dungeonId, int status)
	{
		Dungeon dungeon = new Dungeon();
		dungeon.zoneId = zoneId;
		dungeon.dungeonId = dungeonId;
		dungeon.status = status;
		return dungeon;
	}

	public int getZoneId()
	{
		return zoneId;
	}

	public int getDungeonId()
	{
		return dungeonId;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getBestRecord()
	{
		return bestRecord;
	}

	public void setBestRecord(int bestRecord)
	{
		this.bestRecord = bestRecord;
	}

	public int getTodayCompleteTimes()
	{
		return todayCompleteTimes;
	}

	public void setTodayCompleteTimes(int todayCompleteTimes)
	{
		this.todayCompleteTimes = todayCompleteTimes;
	}

	public void addTodayCompleteTimes()
	{
		this.todayCompleteTimes++;
	}

	/**
	 * The zone id is not sent. The client receives the dungeon id, status, best record and today's
	 * completions.
	 */
	public CommonProtocols.Dungeon toProtoBuffer()
	{
		CommonProtocols.Dungeon.Builder builder = CommonProtocols.Dungeon.newBuilder();
		builder.setDungeonId(dungeonId);
		builder.setStatus(status);
		builder.setBestRecord(bestRecord);
		builder.setTodayCompleteTimes(todayCompleteTimes);
		return builder.build();
	}
}
