/*
 * Reads a player's beast_info rows into the in-memory BeastData map while the player loads. It
 * uses the caller's statement and row set arrays at the slot queryIndex.
 */
package com.jalrevex.corgi.server.gameserver.beast.db;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.server.gameserver.beast.data.Beast;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowBeastInfo
{
	/**
	 * Puts one beast per row into the player's beasts, keyed by resource id.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select * from beast_info where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		// A null row set leaves the beast map as it was instead of failing.
		CachedRowSet rs = vrs[queryIndex];
		if (rs != null)
		{
			while (rs.next())
			{
				Beast beast = Beast.genNewBeast(rs.getInt("resource_id"));
				beast.setGuid(Guid.genNewGuid(rs.getString("guid")));
				// Experience is not read from the row.
				beast.setLevel(rs.getInt("level"));
				beast.setBreakthoughtLevel(rs.getInt("breakthought_level"));
				// Keying by resource id means a later row with the same resource id replaces an
				// earlier one. This matches the one-beast-per-resource rule in BeastMgr.addBeast.
				playerNode.getPlayerInfo().getBeastData().getBeasts().put(beast.getResourceId(), beast);
			}
		}
	}
}
