/*
 * Fills the player's per-type unread counts from email_un_read in the shared query slot
 * queryIndex, reading back the upsert SendEmailBase makes for each new email.
 */
package com.jalrevex.corgi.server.gameserver.email.db;

import com.jalrevex.corgi.server.gameserver.email.data.EmailData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowEmailUnRead
{
	/**
	 * Reads the player's unread email count per email type into EmailData.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select email_type,un_read_count from email_un_read where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		// Closes the slot's earlier row set before it is replaced.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		if (vrs[queryIndex] == null)
		{
			return;
		}

		EmailData emailData = playerNode.getPlayerInfo().getEmailData();
		CachedRowSet rs = vrs[queryIndex];
		while (rs.next())
		{
			// Set, not add: the stored count replaces what EmailData held for that type, and types
			// with no row keep reading as 0.
			emailData.setUnReadEmailCount(rs.getInt("email_type"), rs.getInt("un_read_count"));
		}
	}
}
