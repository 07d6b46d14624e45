/*
 * Handles the tavern_data column of the player's tavern row. selectPrivate reads it into a new
 * TavernData during player loading and installs that on the player whether or not a row was found.
 * insertPrivateList writes the initial row from the player's current TavernData. Both use the
 * caller's statement slot at queryIndex.
 */
package com.jalrevex.corgi.server.gameserver.tavern.db;

import ClientServerCommon.ConfigDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.tavern.data.TavernData;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The player's tavern row: created with the player, then rewritten by TavernDB. The special part
 * columns are read on demand by LazyRowTavern.
 */
public class RowTavern
{
	private static final Logger	logger	= LoggerFactory.getLogger(RowTavern.class);

	public static void selectPrivate(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode, ConfigDatabase cd)
		throws SQLException
	{
		// limit 1 together with a single next() means only one row per player is ever read.
		String sql = "select tavern_data from tavern where player_id=? limit 1";
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId() });

		TavernData tavernData = new TavernData();
		if (vrs[queryIndex] != null && vrs[queryIndex].next())
		{
			byte[] bytes = vrs[queryIndex].getBytes("tavern_data");
			if (null != bytes)
			{
				try
				{
					tavernData.fromProtoBuf(DBProtocolsForServer.TavernData.parseFrom(bytes));
				}
				catch (InvalidProtocolBufferException e)
				{
					logger.error(ExceptionUtils.getStackTrace(e));
				}
			}
		}
		// A missing row, a null column or a corrupt blob (which is logged) all reach this line
		// with an empty TavernData, so the player never ends up without tavern data after a
		// successful query.
		playerNode.getPlayerInfo().setTavernData(tavernData);
	}

	/**
	 * The row TavernDB's updates rewrite; it starts with the new player's tavern data.
	 */
	public static boolean insertPrivateList(int queryIndex, Connection con, PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode)
		throws SQLException
	{
		String sql = "insert into tavern (player_id, tavern_data) values (?, ?)";
		vps[queryIndex] = con.prepareStatement(sql);
		// The whole TavernData is serialised through toPorotBuf, so the player's TavernData must
		// be set before this insert runs. The special part columns are not named here, so they
		// take their column defaults until later writes fill them in.
		return DBEasy.doPrivateUpdate(vps[queryIndex], sql, new Object[] { playerNode.getPlayerId(),
				playerNode.getPlayerInfo().getTavernData().toPorotBuf().toByteArray() });
	}
}
