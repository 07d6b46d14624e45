/*
 * Holds the SQL helpers for the id_name table, which pairs player_id with player_name. Each method
 * prepares its statement into vps at the given slot, and the query methods first close any row set
 * left in vrs at that slot. Callers that issue several statements in one transaction must
 * therefore advance the index for each. The helpers insert or replace rows, test whether a name
 * exists, look up names or ids, count rows, run substring searches, and page the whole table into
 * NameMgr's memory maps.
 */
package com.jalrevex.corgi.server.gameserver.playername.db;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowPlayerNameId
{
	private static final Logger logger = LoggerFactory.getLogger(RowPlayerNameId.class);

	public static boolean insertPlayerNameIds(int queryIndex, Connection con, PreparedStatement[] vps, int playerId, String playerName) throws SQLException
	{
		// In MySQL, insert ignore turns a duplicate-key clash into a skipped row instead of an
		// error.
		String sqlCommand = "insert ignore into id_name (player_id, player_name) values (?, ?)";
		vps[queryIndex] = con.prepareStatement(sqlCommand);
		boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sqlCommand, new Object[] { playerId, playerName });
		return ret;
	}

	public static boolean replacePlayerNameIds(int queryIndex, Connection con, PreparedStatement[] vps, int playerId, String playerName) throws SQLException
	{
		// In MySQL, replace into deletes any row that clashes on a unique or primary key and then
		// inserts this one.
		String sqlCommand = "replace  into id_name (player_id, player_name) values (?, ?)";
		vps[queryIndex] = con.prepareStatement(sqlCommand);
		boolean ret = DBEasy.doPrivateUpdate(vps[queryIndex], sqlCommand, new Object[] { playerId, playerName });
		return ret;
	}

	/**
	 * Takes vrs before vps, unlike the other methods here, and returns null when no row has this
	 * id.
	 */
	public static String selectPlayerName(int queryIndex, Connection con, CachedRowSet[] vrs, PreparedStatement[] vps, int playerId) throws SQLException
	{
		String sql = "select * from id_name where player_id = " + playerId + " limit 1";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			if (rs.next())
			{
				return rs.getString("player_name");
			}
		}
		return null;
	}

	public static boolean queryPlayerName(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String name) throws SQLException
	{
		// Only presence matters: the first row found makes the result true.
		String sql = "select  player_name from id_name where player_name = ? limit 1";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { name });
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			if (rs.next())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 模糊查找名字
	 * 
	 * @param queryIndex
	 * @param con
	 * @param vps
	 * @param vrs
	 * @param fuzzyName
	 * @return 找到返回 <玩家ID, 玩家名字>
	 * @throws SQLException
	 */
	public static Map<Integer, String> fuzzyQueryPlayerName(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String fuzzyName) throws SQLException
	{
		Map<Integer, String> results = new HashMap<Integer, String>();
		String sql = "select player_id,player_name from id_name where player_name like ?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		// Wrapping in % matches the text anywhere, so "ob" finds Bob and Robin, and an empty
		// string matches every row that has a name.
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { "%" + fuzzyName + "%" });
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			while (rs.next())
			{
				// If two rows shared a player_id, the later one would overwrite the earlier one in
				// the map.
				results.put(rs.getInt("player_id"), rs.getString("player_name"));
			}
		}
		return results;
	}

	public static int queryPlayerIdByName(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String name) throws SQLException
	{
		String sql = "select  player_id from id_name where player_name = ? limit 1";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { name });
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			if (rs.next())
			{
				return rs.getInt("player_id");
			}
		}
		// A result of 0 means no row had this name.
		return 0;
	}

	// 按照名字统计数量，查询失败时返回-1
	public static int selectPrivateCount(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, String playerName) throws SQLException
	{
		String sql = "select count(*) from id_name where player_name=? LIMIT 1";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerName });
		if (vrs[queryIndex] != null)
		{
			CachedRowSet rs = vrs[queryIndex];
			if (rs.next())
			{
				// count(*) yields one row even when nothing matches, so 0 is a real answer and -1
				// only arises when no row set comes back.
				int count = rs.getInt(1);
				return count;
			}
		}
		return -1;
	}

	// 分批加载全部名字到内存
	public static void selectPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, ConcurrentHashMap<Integer, PlayerNode> hasPlayerNodes)
			throws SQLException
	{
		long totalNum = 0;
		int startIndex = 0;
		// Rows are read in pages of 100000. With 250000 rows the offsets are 0, 100000 and 200000,
		// and the empty page at 300000 ends the loop.
		int wantNum = 100000;

		while (true)
		{
			String sql = "select * from id_name  LIMIT " + startIndex + "," + wantNum;
			// The same slot is reused for every page, so the previous statement is closed before
			// the next one is prepared.
			if (vps[queryIndex] != null)
				vps[queryIndex].close();
			vps[queryIndex] = con.prepareStatement(sql);
			DBEasy.closeRowSet(vrs, queryIndex);
			vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, null);
			if (vrs[queryIndex] != null)
			{
				CachedRowSet rs = vrs[queryIndex];
				int curLoadNum = 0;
				while (rs.next())
				{
					curLoadNum++;
					totalNum++;

					int player_id = rs.getInt("player_id");
					String player_name = rs.getString("player_name");

					PlayerNode playerNode = hasPlayerNodes.get(player_id);
					if (playerNode != null)
					{
						// Players already loaded take the stored name, and every row also goes
						// into NameMgr's maps without writing back to the database.
						playerNode.getGamePlayer().setName(player_name);
					}

					ServerDataGS.nameMgr.insertNameOnlyMemory(player_id, player_name);
				}
				logger.debug("===server id_name  step=== loading...total={}", totalNum);
				if (curLoadNum == 0)
				{
					logger.debug("===server id_name  step=== total={}", totalNum);
					return;
				}
				startIndex += wantNum;
			}
			else
			{
				logger.debug("===server id_name  step=== total={}", totalNum);
				return;
			}
		} // while
	}

}
