/*
 * Fills a player's accumulated purchase data from the database while he is loaded, using the
 * caller's statement and row-set arrays at the given query index.
 */
package com.jalrevex.corgi.server.gameserver.activity.operationactivty.db;

import com.jalrevex.corgi.server.gameserver.activity.operationactivty.data.AccumulateActivity;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowOperationActivity
{
	/**
	 * Loads the player's operation_activity row into the accumulate activity. With no row, or a
	 * failed query, the values stay as they were.
	 */
	public static void selectOperationActivity(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
			throws SQLException
	{
		String sql = "select accumulate_money,refresh_time from operation_activity where player_id=?";
		// The statement is stored in vps, so the caller still holds it after this returns.
		vps[queryIndex] = con.prepareStatement(sql);
		// The row set left at this index is closed before the slot is reused.
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		if (vrs[queryIndex] == null)
		{
			return;
		}

		CachedRowSet rs = vrs[queryIndex];
		// Each row overwrites the same object, so when there are several rows the last one read
		// wins.
		while (rs.next())
		{
			AccumulateActivity accumulateActivity = playerNode.getPlayerInfo().getOperationActivityData().getAccumulateActivity();
			accumulateActivity.setAccumulateMoney(rs.getInt("accumulate_money"));
			accumulateActivity.setRefreshTime(rs.getLong("refresh_time"));
		}
	}
}
