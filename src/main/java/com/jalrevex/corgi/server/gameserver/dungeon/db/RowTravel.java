/*
 * Loads the travel traders a player has opened from travel_trader, through the caller's statement
 * and row-set arrays at queryIndex.
 */
package com.jalrevex.corgi.server.gameserver.dungeon.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonData;
import com.jalrevex.corgi.server.gameserver.dungeon.data.Travel;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowTravel
{
	/**
	 * Loads the player's travel_trader rows into the player's DungeonData. A failed query leaves it as it was.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode,
			ConfigDatabase cd) throws SQLException
	{
		String sql = "select * from travel_trader where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		if (vrs[queryIndex] == null)
		{
			return;
		}

		DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
		CachedRowSet rs = vrs[queryIndex];
		// Only the dungeon id is kept. Each row becomes an empty Travel under that id, and
		// duplicate ids collapse into one entry.
		while (rs.next())
		{
			dungeonData.getTravels().put(rs.getInt("dungeon_id"), new Travel());
		}
	}
}
