/*
 * Loads friend data from the database. selectPrivateList pages through the whole friend table in
 * blocks of 5000 rows and passes each pair to FriendGlobeMgr.makeFriend, which builds both
 * directions in memory. selectPrivate reads one player's friend_info row into that player's
 * FriendData. Both methods use the caller's statement and row-set arrays at queryIndex and close
 * the earlier row set through DBEasy before reusing the slot.
 */
package com.jalrevex.corgi.server.gameserver.friend.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.friend.data.FriendData;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowFriend
{
	private static final Logger logger = LoggerFactory.getLogger(RowFriend.class);

	public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
	{
		// Counts rows across all pages, for the log lines only.
		long totalNum = 0;
		int startIndex = 0;
		int wantNum = 5000;
		// Paging ends when a page returns no rows or the query returns null. For example, with
		// 12000 rows, offsets 0, 5000 and 10000 load 5000, 5000 and 2000 rows, then offset 15000
		// loads none and the method returns.
		while (true)
		{
			String sql = "SELECT player_id_small,player_id_big,UNIX_TIMESTAMP(make_friends_time) as mktime FROM `friend` LIMIT "
					+ startIndex + "," + wantNum;
			// Closes the previous page's statement before replacing it. On the first page, the
			// slot is overwritten as the caller passed it.
			if (startIndex > 0 && vps[queryIndex] != null)
			{
				vps[queryIndex].close();
			}
			vps[queryIndex] = con.prepareStatement(sql);
			DBEasy.closeRowSet(vrs, queryIndex);
			vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
			// A null row set ends loading, and pairs from earlier pages stay in memory.
			if (vrs[queryIndex] == null)
			{
				// error
				break;
			}

			CachedRowSet rs = vrs[queryIndex];
			int curLoadNum = 0;
			while (rs.next())
			{
				curLoadNum += 1;
				totalNum += 1;
				int player_id_small = rs.getInt("player_id_small");
				int player_id_big = rs.getInt("player_id_big");
				// mktime is the UNIX_TIMESTAMP of the stored datetime, so the friendship time is
				// in seconds.
				long make_friends_time = rs.getLong("mktime");
				FriendGlobeMgr.getInstance().makeFriend(player_id_small, player_id_big, make_friends_time);
			}

			logger.debug("===server friend step=== loading...total={}", totalNum);

			if (curLoadNum == 0)
			{
				logger.debug("===server friend step=== total={}", totalNum);
				return;
			}

			startIndex += wantNum;
		}
		// Reached only through the break on a null row set.
		logger.debug("===server friend step=== total={}", totalNum);
	}

	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode,
			ConfigDatabase cd) throws SQLException
	{
		String sql = "select * from friend_info where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		if (vrs[queryIndex] == null)
		{
			return;
		}

		CachedRowSet rs = vrs[queryIndex];
		// With no row, FriendData keeps its current values. If several rows matched, the last one
		// read wins.
		while (rs.next())
		{
			FriendData friendData = playerNode.getPlayerInfo().getFriendData();
			int getFriendCombatRewardCount = rs.getInt("today_get_combat_reward_count");
			long last_refresh_time = rs.getLong("last_refresh_time");

			friendData.setGetFriendCombatRewardCount(getFriendCombatRewardCount);
			friendData.setLastRefreshTime(last_refresh_time);
		}
	}
}
