/*
 * Builds the player's QinInfoData during loading. selectPrivate runs a one-row query by player id
 * through the caller's statement and row-set slot at queryIndex. When a row exists it copies the
 * five answer-streak columns into a new QinInfoData, and it then installs that object on the
 * player.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.db;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

/**
 * Loads the qin_info row that QinInfoDB writes. With no row the player keeps an empty QinInfoData.
 */
public class RowQinInfo
{
	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		String sql = "select question_id, continue_answer_count, continue_right_count, rank, max_continue_right_count from qin_info where player_id=? limit 1";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		QinInfoData qinInfoData = new QinInfoData();
		if (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			CachedRowSet rs = vrs[queryIndex];
			qinInfoData.setQuestionId(rs.getInt("question_id"));
			qinInfoData.setContinueAnswerCount(rs.getInt("continue_answer_count"));
			qinInfoData.setContinueRightCount(rs.getInt("continue_right_count"));
			qinInfoData.setRank(rs.getInt("rank"));
			qinInfoData.setMaxContinueRightCount(rs.getInt("max_continue_right_count"));
		}
		// The set comes after the read and outside the if, so a player with no row still gets a
		// non-null QinInfoData. An SQLException from the query or a getInt call propagates before
		// this line and leaves the player's previous data in place.
		playerNode.getPlayerInfo().setQinInfoData(qinInfoData);
	}
}
