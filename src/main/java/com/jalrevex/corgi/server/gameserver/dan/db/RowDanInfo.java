/*
 * Reads a player's dan_info rows inside a load transaction, using the statement and row-set slots
 * at queryIndex, and appends each row as a Dan to the player's in-memory dan list.
 */
package com.jalrevex.corgi.server.gameserver.dan.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.Guid;
import com.jalrevex.corgi.server.gameserver.dan.data.Dan;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowDanInfo
{
	/**
	 * Adds one dan per row to the player's dan list. Attribute group ids are stored joined by "|";
	 * a blank string gives no attributes.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
			throws SQLException
	{
		String sql = "select * from dan_info where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		// Any row set left in this slot is closed before the new query replaces it.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		CachedRowSet rs = vrs[queryIndex];
		if (rs != null)
		{
			while (rs.next())
			{
				// The stored guid replaces the fresh one genNewDan assigns.
				Dan dan = Dan.genNewDan(rs.getInt("resource_id"));
				dan.setGuid(Guid.genNewGuid(rs.getString("guid")));
				dan.setLevel(rs.getInt("level"));
				dan.setBreakthoughtLevel(rs.getInt("breakthought_level"));
				String attributes = rs.getString("attributes");
				if (attributes != null && attributes.trim().length() != 0)
				{
					// Splitting "3|7|12" gives groups 3, 7 and 12; a non-numeric piece makes
					// Integer.valueOf throw NumberFormatException, which ends the load.
					for (String attributeId : attributes.split("\\|"))
					{
						dan.getAttributes().add(Integer.valueOf(attributeId));
					}
				}
				playerNode.getPlayerInfo().getDanData().getDans().add(dan);
			}
		}
	}
}
