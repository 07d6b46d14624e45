/*
 * Reads one protobuf column of the player's tavern row outside the player-load transaction. Each
 * public getter runs its own query through selectColumn on a connection borrowed from the game DB
 * client, then parses the bytes into a new part-data object together with the config. No row, a
 * null column, an SQL error or a corrupt blob all yield an empty data object rather than null; the
 * SQL error and the corrupt blob are logged.
 */
package com.jalrevex.corgi.server.gameserver.tavern.db;

import ClientServerCommon.ConfigDatabase;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.tavern.data.SpecialExtraPartData;
import com.jalrevex.corgi.server.gameserver.tavern.data.SpecialMultiPartData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the tavern's special part columns when TavernData first asks for them.
 */
public class LazyRowTavern
{
	private static final Logger	logger	= LoggerFactory.getLogger(LazyRowTavern.class);

	public static SpecialMultiPartData getSpecialMultiPartData(int playerId, ConfigDatabase cd)
	{
		SpecialMultiPartData data = new SpecialMultiPartData();
		// Only the first row is read, and null comes back both when the player has no tavern row
		// and when the column is null.
		byte[] bytes = selectColumn("select special_multi_part_data from tavern where player_id=? limit 1", playerId);
		if (null != bytes)
		{
			try
			{
				data.fromProtoBuf(DBProtocolsForServer.SpecialMultiPartData.parseFrom(bytes), cd);
			}
			catch (InvalidProtocolBufferException e)
			{
				logger.error(ExceptionUtils.getStackTrace(e));
			}
		}
		return data;
	}

	public static SpecialExtraPartData getSpecialExtraPartData(int playerId, ConfigDatabase cd)
	{
		SpecialExtraPartData data = new SpecialExtraPartData();
		byte[] bytes = selectColumn("select special_extra_part_data from tavern where player_id=? limit 1", playerId);
		if (null != bytes)
		{
			try
			{
				data.fromProtoBuf(DBProtocolsForServer.SpecialExtraPartData.parseFrom(bytes), cd);
			}
			catch (InvalidProtocolBufferException e)
			{
				logger.error(ExceptionUtils.getStackTrace(e));
			}
		}
		return data;
	}

	/**
	 * Borrows a connection and binds the player id as the only parameter. It returns the first
	 * column of the first row, or null when there is no row or the query fails. try-with-resources
	 * closes the statement and result set before the finally block returns the connection to the
	 * client. A failure while returning the connection is only logged as a warning and does not
	 * change the result.
	 */
	private static byte[] selectColumn(String sql, int playerId)
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				ps.setInt(1, playerId);
				try (ResultSet rs = ps.executeQuery())
				{
					return rs.next() ? rs.getBytes(1) : null;
				}
			}
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			return null;
		}
		finally
		{
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
	}
}
