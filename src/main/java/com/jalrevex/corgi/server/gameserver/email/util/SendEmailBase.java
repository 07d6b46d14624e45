/*
 * Stores a player email. The long overload inserts the email_player row, then upserts the
 * receiver's unread count for the type, both on one borrowed connection, and only after that bumps
 * the in-memory count if the receiver is loaded. The boolean overload sends with sender 0 and
 * reports whether a positive id came back. A SQL failure logs and returns 0 before memory is
 * touched, so EmailData never counts an email whose store failed, even when the first insert
 * already went through.
 */
package com.jalrevex.corgi.server.gameserver.email.util;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores one email for a player and counts it as unread for its type, in the database and, when
 * the player is in memory, in the player's EmailData.
 */
public class SendEmailBase
{
	private static final Logger logger = LoggerFactory.getLogger(SendEmailBase.class);

	public static boolean sendPlayerEmailsByRewardSetId(int receiverId, int emailType, String emailTitle, String emailBody, long sendTime,
			int expireTime, String description, int eventCfgId, int group, int targetProgress, int setId, int amount, ConfigDatabase cd,
			Reward reward)
	{
		// Passes sender 0; the result is true only when the returned email id is positive.
		return sendPlayerEmailsByRewardSetId(0, receiverId, emailType, emailTitle, emailBody, sendTime, expireTime, description, eventCfgId, group,
				targetProgress, setId, amount, cd, reward) > 0;
	}

	/**
	 * Same as above with the sending player's id; returns the new email id, 0 when it was not stored.
	 */
	public static long sendPlayerEmailsByRewardSetId(int senderId, int receiverId, int emailType, String emailTitle, String emailBody,
			long sendTime, int expireTime, String description, int eventCfgId, int group, int targetProgress, int setId, int amount,
			ConfigDatabase cd, Reward reward)
	{
		long emailId = 0;
		// The reward is serialized before the connection is borrowed; a null reward stores a null
		// column.
		byte[] rewardBytes = reward == null ? null : reward.toProtobuf().toByteArray();
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			String sql = "insert into email_player (receiver_id,sender_id,email_type,email_title,email_body,send_time,expire_time,description,event_cfg_id,group_id,target_progress,reward_set_id,amount,reward,status) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
			{
				// The returned value is taken as the new email id. Status starts at 0, which
				// EmailFriendUtil treats as not answered.
				emailId = DBEasy.doPrivateUpdateReturnValue(ps, sql, new Object[] { receiverId, senderId, emailType, emailTitle, emailBody, sendTime,
						expireTime, description, eventCfgId, group, targetProgress, setId, amount, rewardBytes, 0 });
			}
			// One row per player and type, which relies on a unique key covering player_id and
			// email_type: the first email inserts count 1 and later ones add 1, so a third type 4
			// email leaves un_read_count at 3.
			sql = "insert into email_un_read (player_id,email_type,un_read_count) values (?,?,1) on duplicate key update un_read_count=un_read_count+1";
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				DBEasy.doPrivateUpdate(ps, sql, receiverId, emailType);
			}
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			return 0;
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

		// A receiver who is not in memory gets only the database count, which RowEmailUnRead loads
		// into EmailData when the player is loaded.
		PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(receiverId);
		if (playerNode != null && playerNode.getPlayerInfo() != null)
		{
			playerNode.getPlayerInfo().getEmailData().addUnReadEmailCount(emailType);
		}
		return emailId;
	}
}
