/*
 * Loads a player's first_three_day row into the player's FirstThreeData, inside a caller's query
 * batch that hands in the statement and row-set arrays and the slot index to use.
 */
package com.jalrevex.corgi.server.gameserver.firstthree.db;

import com.jalrevex.corgi.server.gameserver.firstthree.data.FirstThreeData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowFirstThreeDayPlayer
{
	/**
	 * Reads back the row FirstThreeDayDB.replaceToFirstThree writes; without a row both times
	 * stay 0.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select * from first_three_day where player_id=?";
		// The statement and its result go into the caller's arrays at queryIndex, not into locals,
		// so they live in the slots the caller hands in.
		vps[queryIndex] = con.prepareStatement(sql);

		// Whatever row set an earlier query left in this slot is closed before the slot is filled
		// again.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		CachedRowSet rs = vrs[queryIndex];
		// A null result is checked as well as an empty one, and only the first row is read.
		if (rs != null && rs.next())
		{
			FirstThreeData data = playerNode.getPlayerInfo().getFirstThreeData();
			// These column names match the ones FirstThreeDayDB writes.
			data.setTenTravenActivity(rs.getLong("ten_traven_activity"));
			data.setNormalTravenActivity(rs.getLong("normal_traven_activity"));
		}
	}
}
