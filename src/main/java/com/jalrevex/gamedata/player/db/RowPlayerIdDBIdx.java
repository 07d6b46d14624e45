/*
 * Reads a player's row in player_db_idx and inserts it, within the caller's transaction slots.
 * Before inserting, the code checks on a separate account-database connection, outside that
 * transaction, that the account for the player id exists, and it writes nothing when that account
 * is absent. Only player_id is inserted, so idx takes whatever value the table assigns.
 */
package com.jalrevex.gamedata.player.db;

import com.jalrevex.corgi.server.common.BaseServerData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * The row of player_db_idx that gives a player his index (TableSelect picks his tables by it).
 */
public class RowPlayerIdDBIdx
{
	// 没有该玩家的行时返回-1
	public static int selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId) throws SQLException
	{
		String sql = "select idx from player_db_idx where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, playerId);
		// Only the first row is read.
		if (vrs[queryIndex] != null && vrs[queryIndex].next())
			return vrs[queryIndex].getInt("idx");
		return -1;
	}

	// 只为有账号的玩家插入：未知的playerId不留下行，其select仍返回-1
	public static void insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId) throws SQLException
	{
		DBClient accountDB = BaseServerData.dbCluster.getAccountDBClient();
		// Borrowed from the account pool and handed back in the finally block even when the query
		// throws. It never joins the caller's transaction, so its read is not rolled back with it.
		Connection accountCon = accountDB.getConnection();
		String accountSql = "select account_idx from account where account_idx=?";
		try (PreparedStatement ps = accountCon.prepareStatement(accountSql))
		{
			// An empty result returns before the insert, and the finally block still returns the
			// account connection.
			if (!DBEasy.doPrivateQuery(ps, accountSql, ServerUtil.getAccountId(playerId)).next())
				return;
		}
		finally
		{
			accountDB.returnConnection(accountCon);
		}
		String sql = "insert into player_db_idx (player_id) values (?)";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.doPrivateUpdate(vps[queryIndex], sql, playerId);
	}
}
