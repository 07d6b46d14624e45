package com.jalrevex.gamedata.player.db;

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
		if (vrs[queryIndex] != null && vrs[queryIndex].next())
			return vrs[queryIndex].getInt("idx");
		return -1;
	}

	public static void insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, int playerId) throws SQLException
	{
		String sql = "insert into player_db_idx (player_id) values (?)";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.doPrivateUpdate(vps[queryIndex], sql, playerId);
	}
}
