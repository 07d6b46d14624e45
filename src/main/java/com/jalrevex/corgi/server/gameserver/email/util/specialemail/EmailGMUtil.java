/*
 * Serves the GM tools: it sends one system email through SendEmailBase, stores group emails both
 * in email_group and in GroupEmailMgr's shared map, deletes them from both, and reads a player's
 * emails of one type into PlayerEmail objects. Group emails reach players only through that map,
 * which EmailUtil.ReceiveGroupEmail walks. delteGroupEmail removes the map entry first, so new
 * handouts stop even before the asynchronous delete runs, while emails already handed out stay in
 * email_player.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.data.GroupEmailMgr;
import com.jalrevex.corgi.server.gameserver.email.data.struct.GroupEmail;
import com.jalrevex.corgi.server.gameserver.email.data.struct.PlayerEmail;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Emails the GM tools send, delete and look at: system emails (type 1) to one player or to a
 * group of players.
 */
public class EmailGMUtil
{
	private static final Logger logger = LoggerFactory.getLogger(EmailGMUtil.class);

	public static void sendPlayerEmailsByRewardSetIdForGM(int playerId, String title, String body, int setId, int amount, Reward reward)
	{
		// setId and amount are stored in the row as given; the body color is applied here, not by
		// the caller.
		SendEmailBase.sendPlayerEmailsByRewardSetId(playerId, 1, title, EmailUtil.rightWithColor(body, 1), System.currentTimeMillis(), -1, "GM",
				-1, 0, 0, setId, amount, CfgDB.getPlayerConfig(playerId), reward);
	}

	/**
	 * Stores the group email and hands it to GroupEmailMgr; players receive it when they query
	 * their init info.
	 */
	public static boolean sendGroupEmailForGM(String title, String body, int setId, int amount, int minLevel, int maxLevel, long startTime,
			long endTime, long createPlayerStartTime, long createPlayerEndTime, Reward reward)
	{
		// The colored body is both stored and kept in memory, so the copy loaded by
		// GroupEmailMgr.init at startup has the same text.
		String emailBody = EmailUtil.rightWithColor(body, 1);
		String sql = "insert into email_group (email_type,email_title,email_body,receiver_level_min,receiver_level_max,start_time,end_time,create_player_start_time,create_player_end_time,reward) values (?,?,?,?,?,?,?,?,?,?)";
		Object[] params = { 1, title, emailBody, minLevel, maxLevel, startTime, endTime, createPlayerStartTime, createPlayerEndTime,
				reward == null ? null : reward.toProtobuf().toByteArray() };
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			long groupId;
			try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
			{
				// The returned key becomes the group id, both in the map and as the id players
				// record in EmailData once they receive the email.
				groupId = DBEasy.doPrivateUpdateReturnValue(ps, sql, params);
			}
			ConfigDatabase cd = CfgDB.getDefautConfig();
			// The map entry is added only after the insert succeeded; on SQLException the method
			// returns false and nothing enters memory.
			GroupEmailMgr.getInstance().getGroupEmails().put(groupId, new GroupEmail(groupId, 1, title, emailBody, minLevel, maxLevel, startTime,
					endTime, createPlayerStartTime, createPlayerEndTime, reward, cd));
			return true;
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			return false;
		}
		finally
		{
			returnConnection(dbClient, con);
		}
	}

	public static boolean delteGroupEmail(long groupId)
	{
		// An id missing from the map returns false without touching the database, even if a row
		// for it exists there.
		if (GroupEmailMgr.getInstance().getGroupEmails().remove(groupId) == null)
		{
			return false;
		}
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(0, "delete from email_group where group_id=?", groupId);
		return true;
	}

	public static Map<Long, GroupEmail> getCopyGroupEmails()
	{
		// A HashMap snapshot: unordered, and later puts or removes on the shared map do not show
		// in it, though it holds the same GroupEmail objects.
		return new HashMap<Long, GroupEmail>(GroupEmailMgr.getInstance().getGroupEmails());
	}

	/**
	 * The player's emails of the type, null when they cannot be read.
	 */
	public static List<PlayerEmail> getPlayerEmails(int playerId, int emailType)
	{
		String sql = "select email_id,email_title,email_body,status,reward from email_player where receiver_id=? and email_type=?";
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			List<PlayerEmail> emails = new ArrayList<PlayerEmail>();
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				CachedRowSet rs = DBEasy.doPrivateQuery(ps, sql, playerId, emailType);
				while (rs.next())
				{
					byte[] reward = rs.getBytes("reward");
					// picked is true for any nonzero status, so an invitation counts as picked
					// whether it was accepted or refused.
					emails.add(new PlayerEmail(rs.getLong("email_id"), playerId, rs.getString("email_title"), rs.getString("email_body"),
							rs.getInt("status") != 0, reward == null ? null : CommonProtocols.Reward.parseFrom(reward)));
				}
			}
			return emails;
		}
		catch (Exception e)
		{
			// Any exception, a reward blob that fails to parse as well as an SQL error, makes the
			// whole call return null instead of a partial list.
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			return null;
		}
		finally
		{
			returnConnection(dbClient, con);
		}
	}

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
				logger.warn("{}", e.getMessage());
			}
		}
	}
}
