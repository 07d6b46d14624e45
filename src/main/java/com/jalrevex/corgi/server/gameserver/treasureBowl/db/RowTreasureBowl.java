/*
 * Loads the player's treasure-bowl exchange state during player loading. selectPrivate queries one
 * row by player id through the caller's statement and row-set slot at queryIndex. It copies the
 * item index, exchange count and exchange time into a new TreasureBowlData and installs it on the
 * player whether or not a row was found.
 */
package com.jalrevex.corgi.server.gameserver.treasureBowl.db;

import com.jalrevex.corgi.server.gameserver.treasureBowl.data.TreasureBowlData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads the treasurebowl row that TreasureBowlDB writes. With no row the player keeps a fresh
 * TreasureBowlData.
 */
public class RowTreasureBowl
{
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		String sql = "select index_item, exchange_count, exchange_time from treasurebowl where player_id=? limit 1";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		TreasureBowlData treasureBowlData = new TreasureBowlData();
		if (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			CachedRowSet rs = vrs[queryIndex];
			treasureBowlData.setIndex(rs.getInt("index_item"));
			treasureBowlData.setAlreadyExchangeCount(rs.getInt("exchange_count"));
			// exchange_time is read with getLong while the other two columns use getInt, so it
			// keeps the column's full long range.
			treasureBowlData.setExchangeTime(rs.getLong("exchange_time"));
		}
		playerNode.getPlayerInfo().setTreasureBowlData(treasureBowlData);
	}
}
