/*
 * Adds every partner_id stored for the player to the open-partner list of the player's
 * PartnerData, using the statement and row-set slot at queryIndex that the caller supplies.
 */
package com.jalrevex.corgi.server.gameserver.partner.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads the opened partner ids that PartnerDB.addPartnerOpen writes.
 */
public class RowPartnerOpen
{
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		String sql = "select partner_id from partner_open where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		// Rows are appended to the list PartnerData already holds rather than to a new one, so
		// entries already in it stay, and no rows leaves it unchanged.
		List<Integer> openPartnerIds = playerNode.getPlayerInfo().getPartnerData().getOpenPartnerIds();
		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			openPartnerIds.add(vrs[queryIndex].getInt("partner_id"));
		}
	}
}
