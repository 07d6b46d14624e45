/*
 * Maps a player to his shard tables. initializePlayerIdx fills a static cache of player_id to idx
 * from player_db_idx, addPlayerIndex adds later entries, and each get_ method appends the shard
 * number to a base table name. The cache must be loaded before table names are asked for, or every
 * lookup falls back to the player id.
 */
package com.jalrevex.corgi.server.common;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Avatars, equipment and skills are kept in TABLE_COUNT tables each; a player's rows go to the
 * table numbered by his index in player_db_idx modulo TABLE_COUNT, e.g. avatar_3.
 */
public class TableSelect
{
	private static final Logger logger = LoggerFactory.getLogger(TableSelect.class);

	private static final int TABLE_COUNT = 10;

	private static final ConcurrentHashMap<Integer, Integer> playerIdxs = new ConcurrentHashMap<Integer, Integer>();

	public static void initializePlayerIdx()
	{
		CachedRowSet rs = null;
		try
		{
			// Reads from the game database of BaseServerData.dbCluster, which must be set before
			// this runs.
			rs = BaseServerData.dbCluster.getGameDBClient().executeQuery("select player_id, idx from player_db_idx");
			while (rs.next())
			{
				playerIdxs.put(rs.getInt("player_id"), rs.getInt("idx"));
			}
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			// A failed load leaves as an unchecked exception, so a caller at startup stops instead
			// of going on with only the entries read so far.
			throw new IllegalStateException("failed to load player_db_idx", e);
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException e)
				{
					logger.warn("{}", e.getMessage());
				}
			}
		}
	}

	public static void addPlayerIndex(int playerId, int playerIdx)
	{
		playerIdxs.put(playerId, playerIdx);
	}

	private static String getTable(String name, int playerId)
	{
		Integer idx = playerIdxs.get(playerId);
		if (idx == null)
		{
			logger.error("no player_db_idx for playerId={}", playerId);
			// An unknown player uses his own id as index, so playerId 1234 gives avatar_4.
			idx = playerId;
		}
		// floorMod keeps the suffix in 0..9 even for a negative index: -3 gives 7, where % would
		// give -3.
		return name + "_" + Math.floorMod(idx, TABLE_COUNT);
	}

	public static String get_avatar(int playerId)
	{
		return getTable("avatar", playerId);
	}

	public static String get_avatar_basic(int playerId)
	{
		return getTable("avatar_basic", playerId);
	}

	public static String get_equipment(int playerId)
	{
		return getTable("equipment", playerId);
	}

	public static String get_equipment_basic(int playerId)
	{
		return getTable("equipment_basic", playerId);
	}

	public static String get_skill(int playerId)
	{
		return getTable("skill", playerId);
	}

	public static String get_skill_basic(int playerId)
	{
		return getTable("skill_basic", playerId);
	}
}
