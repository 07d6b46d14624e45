/*
 * Moves a player's real-money balance and VIP level between the id_realmoneyvip table and
 * in-memory PlayerNode objects. Each method uses a caller-owned connection and puts its statement
 * and row set into the queryIndex slot of the shared vps/vrs arrays, replacing whatever was in
 * that slot. selectPlayerRealMoney reads one player. loadAllPlayerRealMoney pages through every
 * row and applies each one to the matching player in a map. insertPrivate writes a row back.
 */
package com.jalrevex.gamedata.player.db;

import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowPlayerRealMoneyVipId
{
	private static final Logger logger = LoggerFactory.getLogger(RowPlayerRealMoneyVipId.class);

	/**
	 * Copies the player's stored balance and VIP level onto its game player. If no row exists, the
	 * game player keeps its current values. The limit 1 means the loop body runs at most once.
	 */
	public static void selectPlayerRealMoney(int queryIndex, Connection con, CachedRowSet[] vrs, PreparedStatement[] vps, PlayerNode playerNode) throws SQLException
	{
		String sql = "select real_money,vip_level from id_realmoneyvip where player_id = " + playerNode.getPlayerId() + " limit 1";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);

		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			while (rs.next())
			{
				playerNode.getGamePlayer().setRealMoney(rs.getInt("real_money"));
				playerNode.getGamePlayer().setVipLevel(rs.getInt("vip_level"), false);
			}
		}
	}

	/**
	 * REPLACE inserts the row, and first removes any existing row that clashes on the table's
	 * unique key. A repeated call for the same player therefore overwrites instead of failing. The
	 * method returns whatever doPrivateUpdate reports.
	 */
	public static boolean insertPrivate(int queryIndex, Connection con, PreparedStatement[] vps,int playerId,int realMoney,int vipLevel) throws SQLException
	{
	    String sqlCommand = "replace into id_realmoneyvip (player_id, real_money, vip_level) values (?, ?, ?)";
	    vps[queryIndex] = con.prepareStatement(sqlCommand);
	    boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sqlCommand, new Object[]{playerId,realMoney,vipLevel});
	    return ret;
	}

	/**
	 * Loads rows in pages of 5000 and ordered by player_id, so each offset always lands on the
	 * same rows. Example: with 12,000 rows the pages start at 0, 5000 and 10000 and return 5000,
	 * 5000 and 2000 rows, and the empty page at 15000 ends the loop.
	 */
	public static void loadAllPlayerRealMoney(int queryIndex, Connection con, PreparedStatement[] vps,
			CachedRowSet[] vrs, ConcurrentHashMap<Integer, PlayerNode> playerNodes)
	{
		long totalNum = 0;
		int startIndex = 0;
		int wantNum = 5000;
		while (true)
		{
			try
			{
				String sql = "select player_id,real_money, vip_level from id_realmoneyvip order by player_id LIMIT " + startIndex + "," + wantNum;
				// The slot's statement from the previous page is closed before it is overwritten.
				if (vps[queryIndex] != null)
					vps[queryIndex].close();
				vps[queryIndex] = con.prepareStatement(sql);

				DBEasy.closeRowSet(vrs, queryIndex);
				vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
				if (vrs[queryIndex] == null)
				{
					break;
				}
				CachedRowSet rs = vrs[queryIndex];
				int curLoadNum = 0;
				while (rs.next())
				{
					curLoadNum++;
					totalNum++;

					int playerId = rs.getInt("player_id");
					int realmoney = rs.getInt("real_money");
					int vipLevel =  rs.getInt("vip_level");

					PlayerNode playerNode = playerNodes.get(playerId);
					// Rows for players missing from the map, or for players with no game player
					// yet, are counted but skipped.
					if (playerNode != null)
					{
						if(playerNode.getGamePlayer() != null)
						{
							playerNode.getGamePlayer().setRealMoney(realmoney);
							playerNode.getGamePlayer().setVipLevel(vipLevel, false);
						}
					}
				}

				logger.debug("===server id_realmoney step=== loading...total={}", totalNum);
				if (curLoadNum == 0)
				{
					break;
				}
				startIndex += wantNum;
			}
			catch (Exception e)
			{
				logger.error(ExceptionUtils.getFullStackTrace(e));
				break;
			}
		}
		logger.debug("===server id_realmoney step=== total={}", totalNum);
	}
}
