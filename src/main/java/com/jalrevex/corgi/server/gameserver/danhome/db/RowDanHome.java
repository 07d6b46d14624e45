package com.jalrevex.corgi.server.gameserver.danhome.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.danhome.data.DanHomeData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

public class RowDanHome
{
	/**
	 * Reads the player's dan_home row; the row holds no state beyond the player id, so the player
	 * gets a fresh dan home either way.
	 */
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
			throws SQLException
	{
		String sql = "select * from dan_home where player_id=?";
		vps[queryIndex] = con.prepareStatement(sql);

		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });
		playerNode.getPlayerInfo().setDanHomeData(new DanHomeData());
	}
}
