package com.jalrevex.corgi.server.gameserver.email.data;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.dbcommon.DBEasy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.sql.rowset.CachedRowSet;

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

	private static GroupEmailMgr instance = new GroupEmailMgr();

	private Map<Long, CommonProtocols.EmailGroup> groupEmails = new ConcurrentSkipListMap<Long, CommonProtocols.EmailGroup>();

	public static GroupEmailMgr getInstance()
	{
		return instance;
	}

	public Map<Long, CommonProtocols.EmailGroup> getGroupEmails()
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
					CommonProtocols.EmailGroup.Builder builder = CommonProtocols.EmailGroup.newBuilder();
					builder.setGroupId(rs.getLong("group_id"));
					builder.setEmailType(rs.getInt("email_type"));
					builder.setEmailTitle(rs.getString("email_title"));
					builder.setEmailBody(rs.getString("email_body"));
					builder.setReceiverLevelMin(rs.getInt("receiver_level_min"));
					builder.setRecieverLevelMax(rs.getInt("receiver_level_max"));
					builder.setStartTime(rs.getLong("start_time"));
					builder.setEndTime(rs.getLong("end_time"));
					builder.setCreatePlayerStartTime(rs.getLong("create_player_start_time"));
					builder.setCreatePlayerEndTime(rs.getLong("create_player_end_time"));
					groupEmails.put(builder.getGroupId(), builder.build());
				}
			}
			return true;
		}
		catch (SQLException e)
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
