/*
 * Runs one query in the slot at queryIndex of the caller's arrays and adds each returned invitee
 * id to the player's InviteData.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.db;

import com.jalrevex.corgi.server.gameserver.inviteCode.data.InviteData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads the players this player has invited (invite_player rows keyed by the inviter, as
 * InviteCodeDB.insertInviters writes them).
 */
public class RowInvitePlayer
{
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		String sql = "select invite_player_id from invite_player where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		InviteData inviteData = playerNode.getPlayerInfo().getInviteData();
		// The null check sits in the loop condition, so a null row set ends the loop with nothing
		// added.
		while (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			// Each row yields one addInvitee call, in the order the query returns the rows.
			inviteData.addInvitee(vrs[queryIndex].getInt("invite_player_id"));
		}
	}
}
