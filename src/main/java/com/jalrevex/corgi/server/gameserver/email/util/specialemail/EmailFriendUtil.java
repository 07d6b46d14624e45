/*
 * Sends and tracks friend invitation emails and the refusal notice. An invitation is stored
 * through SendEmailBase with the inviter as sender, and if the invited player is in memory, that
 * player's EmailData indexes the new email id by inviter, matching what RowEmailPlayer rebuilds
 * from status 0 rows at load. getEmailPickStatus reads the stored status straight from the
 * database, while updateEmailStatus drops the in-memory entry at once and writes the new status
 * asynchronously.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Friend invitation emails (type 2, sent by the inviting player). Status 0: not answered,
 * 1: accepted, 2: refused.
 */
public class EmailFriendUtil
{
	private static final Logger logger = LoggerFactory.getLogger(EmailFriendUtil.class);

	public static void inviteFriendEmail(PlayerNode playerNode, int invitedId)
	{
		sendInviteEmail(playerNode, invitedId, "ServerText_EmailBody_Friend_Invite");
	}

	public static void inviteFriendEmailOfInviteCode(PlayerNode playerNode, int invitedId)
	{
		sendInviteEmail(playerNode, invitedId, "ServerText_EmailBody_Friend_InviteCode");
	}

	private static void sendInviteEmail(PlayerNode playerNode, int invitedId, String bodyKey)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		// The config string is a format pattern that receives the inviter's display name.
		String body = String.format(cd.get_StringsConfig().GetString("UI", bodyKey), playerNode.getGamePlayer().getFixName());
		long emailId = SendEmailBase.sendPlayerEmailsByRewardSetId(playerNode.getPlayerId(), invitedId, 2, "Friend",
				EmailUtil.rightWithColor(body, 1), System.currentTimeMillis(), -1, "InviteFriend", -1, 0, 0, 0, 1, cd, null);
		PlayerNode invitedNode = ServerDataGS.playerManager.getMemoryPlayerNode(invitedId);
		// A failed store returns 0, so nothing is indexed; an invitee who is not in memory gets
		// the entry from the database at the next load.
		if (emailId > 0 && invitedNode != null && invitedNode.getPlayerInfo() != null)
		{
			invitedNode.getPlayerInfo().getEmailData().putUnDoInviteEmial(playerNode.getPlayerId(), emailId);
		}
	}

	// 通知邀请者: 对方拒绝了好友邀请
	public static void refuseFriendEmail(PlayerNode playerNode, int invitorId)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		String body = String.format(cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Friend_Refuse"),
				playerNode.getGamePlayer().getFixName());
		// The notice goes to the inviter as a type 1 email with sender 0, so it never enters the
		// unanswered-invitation index, which RowEmailPlayer builds only from type 2 rows.
		SendEmailBase.sendPlayerEmailsByRewardSetId(invitorId, 1, "Friend", EmailUtil.rightWithColor(body, 1), System.currentTimeMillis(), -1,
				"RefuseFriend", -1, 0, 0, 0, 1, cd, null);
	}

	/**
	 * Status of the player's email, -1 when the player has no such email or it cannot be read.
	 */
	public static Integer getEmailPickStatus(PlayerNode playerNode, long emailId)
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			String sql = "select status from email_player where email_id=? and receiver_id=?";
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				CachedRowSet rs = DBEasy.doPrivateQuery(ps, sql, emailId, playerNode.getPlayerId());
				// A status is read only when the id belongs to this player; an unknown id or
				// another player's email gives -1, the same as a read error.
				return rs.next() ? rs.getInt("status") : -1;
			}
		}
		catch (SQLException e)
		{
			logger.error("{}", e.getMessage());
			return -1;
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

	public static void updateEmailStatus(PlayerNode playerNode, long emailId, int status)
	{
		// The in-memory entry is removed before the write is queued, so the invitation reads as
		// answered while the update is still pending. Removal matches by email id, not by inviter.
		playerNode.getPlayerInfo().getEmailData().removeUnDoInviteEmial(emailId);
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerNode.getPlayerId(),
				"update email_player set status=? where email_id=? and receiver_id=?", status, emailId, playerNode.getPlayerId());
	}
}
