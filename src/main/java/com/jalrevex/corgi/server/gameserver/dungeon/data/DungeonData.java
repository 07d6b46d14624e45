/*
 * Keeps a player's dungeon progress in memory: the loaders fill it, DungeonMgr changes it and the
 * handlers read it. The maps are concurrent. The last-entered fields are plain ints that
 * DungeonMgr.updatePlayerDungeonData writes back.
 */
package com.jalrevex.corgi.server.gameserver.dungeon.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player's dungeon progress: zone status by zone id, dungeons by id, opened travel traders by
 * dungeon id, and the last dungeon and position entered.
 */
public class DungeonData
{
	/**
	 * Maps zone id to zone status. DungeonMgr.openZones adds zones at 0 and marks passed ones 3.
	 */
	private Map<Integer, Integer> zones = new ConcurrentHashMap<Integer, Integer>();
	private Map<Integer, Dungeon> dungeons = new ConcurrentHashMap<Integer, Dungeon>();
	private Map<Integer, Travel> travels = new ConcurrentHashMap<Integer, Travel>();
	private int lastZoneId;
	private int lastDungeonId;
	private int lastSecretZoneId;
	private int lastSecretDungeonId;
	private int lastPositionId;

	public Map<Integer, Integer> getZones()
	{
		return zones;
	}

	public Map<Integer, Dungeon> getDungeons()
	{
		return dungeons;
	}

	public Map<Integer, Travel> getTravels()
	{
		return travels;
	}

	public Dungeon getDungeonById(int dungeonId)
	{
		return dungeons.get(dungeonId);
	}

	/**
	 * Gives the dungeon's zone a status-0 entry only if it has none, so any zone that holds a
	 * dungeon also appears in zones. An existing status is left as it is: zone 4 at status 3 stays
	 * 3. A dungeon whose id is already present replaces the old one.
	 */
	public void putDungeon(int zoneId, Dungeon dungeon)
	{
		if (!zones.containsKey(zoneId))
		{
			zones.put(zoneId, 0);
		}
		dungeons.put(dungeon.getDungeonId(), dungeon);
	}

	public int getLastZoneId()
	{
		return lastZoneId;
	}

	public void setLastZoneId(int lastZoneId)
	{
		this.lastZoneId = lastZoneId;
	}

	public int getLastDungeonId()
	{
		return lastDungeonId;
	}

	public void setLastDungeonId(int lastDungeonId)
	{
		this.lastDungeonId = lastDungeonId;
	}

	public int getLastSecretZoneId()
	{
		return lastSecretZoneId;
	}

	public void setLastSecretZoneId(int lastSecretZoneId)
	{
		this.lastSecretZoneId = lastSecretZoneId;
	}

	public int getLastSecretDungeonId()
	{
		return lastSecretDungeonId;
	}

	public void setLastSecretDungeonId(int lastSecretDungeonId)
	{
		this.lastSecretDungeonId = lastSecretDungeonId;
	}

	public int getLastPositionId()
	{
		return lastPositionId;
	}

	public void setLastPositionId(int lastPositionId)
	{
		this.lastPositionId = lastPositionId;
	}
}
