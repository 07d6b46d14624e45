/*
 * Saves and restores the server-wide zentia rank state of the ZentiaMgr singleton through a single
 * row of the game database. updateZentiaRank writes a full snapshot of the manager, and
 * loadAllRank reads the same row back through the manager's setters. Both borrow a connection from
 * the game DB client and give it back in finally through returnConnection, whether or not the SQL
 * fails. Failures are only logged, so callers never learn that a save or load did not happen.
 */
package com.jalrevex.corgi.server.gameserver.zentia.db;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server-wide zentia rank: one zentia_rank row holding ZentiaMgr's state. Lists are joined
 * by backslash and pipe, as ZentiaMgr builds them.
 */
public class ZentiaRankDB
{
	private static final Logger logger = LoggerFactory.getLogger(ZentiaRankDB.class);

	/**
	 * Both methods use only this id, so each update overwrites the row that loadAllRank later
	 * reads.
	 */
	private static final int ROW_ID = 1;
	/**
	 * Pattern.quote makes split match backslash and pipe as literal characters rather than regex
	 * syntax, so "12\|34" splits into "12" and "34".
	 */
	private static final String SEPARATOR = Pattern.quote("\\|");

	public static void updateZentiaRank()
	{
		ZentiaMgr zentiaMgr = ZentiaMgr.getInstance();
		// Replace writes every column at once, so each call stores the whole manager state rather
		// than only changed fields.
		String sql = "replace into zentia_rank (id, activity_num, server_zentia_point, is_email_send, rank_min_point, rank, player_zentia_point_map, flow_message)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?)";
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				ps.setInt(1, ROW_ID);
				ps.setInt(2, zentiaMgr.getActivityNum());
				ps.setLong(3, zentiaMgr.getServerZentiaPoint());
				// Stored as 1 or 0; loadAllRank turns only 1 back into true.
				ps.setInt(4, zentiaMgr.isSendEmail() ? 1 : 0);
				ps.setInt(5, zentiaMgr.getRankMinPoint());
				ps.setString(6, zentiaMgr.getRankString());
				// The point map goes in as serialized protobuf bytes and is read back with
				// PlayerZentiaPointMapDB.parseFrom.
				ps.setBytes(7, zentiaMgr.getPlayerZentiaPointMapDBBuffer().toByteArray());
				ps.setString(8, zentiaMgr.getFlowMessageStringToDB());
				ps.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			// con is still null if getConnection threw, and returnConnection skips a null
			// connection.
			returnConnection(dbClient, con);
		}
	}

	/**
	 * With no row yet, ZentiaMgr keeps its empty state.
	 */
	public static void loadAllRank()
	{
		ZentiaMgr zentiaMgr = ZentiaMgr.getInstance();
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			try (PreparedStatement ps = con.prepareStatement("select * from zentia_rank where id = ?"))
			{
				ps.setInt(1, ROW_ID);
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next())
					{
						// Returning here still runs the finally block, so the connection goes back
						// to the client.
						return;
					}
					zentiaMgr.setActivityNum(rs.getInt("activity_num"));
					zentiaMgr.setServerZentiaPoint(rs.getLong("server_zentia_point"));
					zentiaMgr.setIsSendEmail(rs.getInt("is_email_send") == 1);
					zentiaMgr.setRankMinPoint(rs.getInt("rank_min_point"));

					ArrayList<Integer> rank = new ArrayList<Integer>();
					String rankString = rs.getString("rank");
					// Without this check, "".split would yield one empty string, and parseInt("")
					// would throw.
					if (rankString != null && !rankString.equals(""))
					{
						for (String playerId : rankString.split(SEPARATOR))
						{
							// A non-numeric entry throws and ends the load in the catch below; the
							// fields set above it keep their new values.
							rank.add(Integer.parseInt(playerId));
						}
					}
					zentiaMgr.setRank(rank);

					ConcurrentHashMap<Integer, Integer> pointMap = new ConcurrentHashMap<Integer, Integer>();
					byte[] bytes = rs.getBytes("player_zentia_point_map");
					// A null column leaves the manager with an empty map.
					if (bytes != null)
					{
						for (DBProtocolsForServer.PlayerZentiaPointMapDB.PointMapDB pointMapDB : DBProtocolsForServer.PlayerZentiaPointMapDB.parseFrom(bytes).getPointMapDBsList())
						{
							pointMap.put(pointMapDB.getPlayerId(), pointMapDB.getTotalPoint());
						}
					}
					zentiaMgr.setPlayerZentiaPointMap(pointMap);

					// Stored newest first, as the deque holds them.
					String flowMessage = rs.getString("flow_message");
					if (flowMessage != null && !flowMessage.equals(""))
					{
						for (String message : flowMessage.split(SEPARATOR))
						{
							// Messages are appended to whatever the deque already holds, keeping
							// their stored order.
							zentiaMgr.getFlowMessages().addLast(message);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// This catches Exception, not just SQLException, so protobuf and number parse errors
			// are logged here too.
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			returnConnection(dbClient, con);
		}
	}

	/**
	 * A failure to hand the connection back is only warned about and never thrown to the caller.
	 */
	private static void returnConnection(DBClient dbClient, Connection con)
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
