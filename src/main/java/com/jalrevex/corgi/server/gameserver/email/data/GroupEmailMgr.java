/*
 * Keeps the process-wide table of group emails in memory, keyed and ordered by group id. init
 * reads every email_group row once, decodes each stored reward from protobuf bytes and builds a
 * GroupEmail from the row with the default config. Other code reads and changes the same map
 * through getGroupEmails, so entries added or removed later sit next to what init loaded. The
 * database connection is borrowed from the game DB client and handed back whether the load
 * succeeds or fails.
 */
package com.jalrevex.corgi.server.gameserver.email.data;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.data.struct.GroupEmail;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.sql.rowset.CachedRowSet;

import com.google.protobuf.InvalidProtocolBufferException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the group emails (emails sent to every player that matches their level and time
 * windows), ordered by group id, loaded from the database at startup.
 */
public class GroupEmailMgr
{
	private static final Logger logger = LoggerFactory.getLogger(GroupEmailMgr.class);

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * works on the same map.
	 */
	private static GroupEmailMgr instance = new GroupEmailMgr();

	/**
	 * A concurrent sorted map, so readers iterate in ascending group id while other threads put or
	 * remove entries, without a ConcurrentModificationException.
	 */
	private Map<Long, GroupEmail> groupEmails = new ConcurrentSkipListMap<Long, GroupEmail>();

	public static GroupEmailMgr getInstance()
	{
		return instance;
	}

	/**
	 * Returns the live map, not a copy; any put or remove made through it is seen by every reader.
	 */
	public Map<Long, GroupEmail> getGroupEmails()
	{
		return groupEmails;
	}

	/**
	 * Loads every group email. Returns false when the database cannot be read.
	 */
	public boolean init()
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			String sql = "select * from email_group";
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				CachedRowSet rs = DBEasy.doPrivateQuery(ps, sql);
				while (rs.next())
				{
					byte[] rewardBytes = rs.getBytes("reward");
					// A null reward column gives a GroupEmail with no reward and no attachments.
					// Bytes that fail to parse end the whole load through the catch below, and the
					// rows put before that one stay in the map.
					Reward reward = rewardBytes == null ? null : new Reward().fromProtobuf(CommonProtocols.Reward.parseFrom(rewardBytes));
					GroupEmail email = new GroupEmail(rs.getLong("group_id"), rs.getInt("email_type"), rs.getString("email_title"),
							rs.getString("email_body"), rs.getInt("receiver_level_min"), rs.getInt("receiver_level_max"), rs.getLong("start_time"),
							rs.getLong("end_time"), rs.getLong("create_player_start_time"), rs.getLong("create_player_end_time"), reward,
							CfgDB.getDefautConfig());
					groupEmails.put(email.getGroupId(), email);
				}
			}
			return true;
		}
		catch (SQLException | InvalidProtocolBufferException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			return false;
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
					logger.warn("{}", e.getMessage());
				}
			}
		}
	}
}
