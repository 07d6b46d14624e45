/*
 * Runs one query slot of the player load: it fills vps and vrs at queryIndex and copies the rows
 * into the player's EmailData. Every row adds its group id, so ordinary emails add their stored
 * group id too, which the senders shown store as 0. Rows that are friend invitations still
 * unanswered are also indexed by sender.
 */
package com.jalrevex.corgi.server.gameserver.email.db;

import com.jalrevex.corgi.server.gameserver.email.data.EmailData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowEmailPlayer
{
	/**
	 * Reads the player's received emails into EmailData: friend invitations (type 2) not answered
	 * yet (status 0) by inviting player, and the group emails received.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select email_id,email_type,sender_id,status,group_id from email_player where receiver_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		// Any row set left in this slot is closed before the new query replaces it.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		// A null result leaves EmailData untouched.
		if (vrs[queryIndex] == null)
		{
			return;
		}

		EmailData emailData = playerNode.getPlayerInfo().getEmailData();
		CachedRowSet rs = vrs[queryIndex];
		while (rs.next())
		{
			if (rs.getInt("email_type") == 2 && rs.getInt("status") == 0)
			{
				// If one sender has several unanswered invitations, the later row overwrites the
				// earlier email id.
				emailData.putUnDoInviteEmial(rs.getInt("sender_id"), rs.getLong("email_id"));
			}
			emailData.addGroupId(rs.getLong("group_id"));
		}
	}
}
