/*
 * Uses the statement and row set slots at queryIndex of the caller's arrays and copies one row's
 * columns into the player's InviteData.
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
 * Loads the invite row that InviteCodeDB.replaceInviteCode writes into the player's InviteData.
 */
public class RowInvite
{
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		// With limit 1 only the first matching row counts; a player with no row leaves InviteData
		// untouched.
		String sql = "select invide_reward_status, inviter_id, picked_invite_reward, first_money from invite where player_id=? limit 1";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		if (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			CachedRowSet rs = vrs[queryIndex];
			InviteData inviteData = playerNode.getPlayerInfo().getInviteData();
			String status = rs.getString("invide_reward_status");
			// The status column holds ids joined by '|'; e.g. "3|5" adds 3 then 5. Null or empty
			// adds none, and a non-numeric or empty piece throws NumberFormatException.
			if (null != status && !status.equals(""))
			{
				for (String id : status.split("\\|"))
				{
					// Appends to the existing collection, so values already in it are kept.
					inviteData.getInvide_reward_status().add(Integer.parseInt(id));
				}
			}
			inviteData.setInviteId(rs.getInt("inviter_id"));
			// Only a stored 1 counts as picked.
			inviteData.setPicked_invite_reward(rs.getInt("picked_invite_reward") == 1);
			inviteData.setFirstMoney(rs.getInt("first_money"));
		}
	}
}
