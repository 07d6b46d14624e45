/*
 * Colors the given body and stores it through SendEmailBase as a type 4 email titled Guild with
 * sender 0, so it counts as unread under type 4; a null reward sends text only.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.player.costandreward.Reward;

/**
 * Sends a guild email (type 4), with or without a reward.
 */
public class EmailGuildUtil
{
	public static void sendPlayerEmail(int receiverId, String strEmailBody, Reward reward)
	{
		String EmailBody = EmailUtil.rightWithColor(strEmailBody, 1);
		ConfigDatabase cd = CfgDB.getDefautConfig();
		int emailType = 4;
		SendEmailBase.sendPlayerEmailsByRewardSetId(receiverId, emailType, "Guild", EmailBody, System.currentTimeMillis(), -1, "SystemGuild", -1,
				0, 0, 0, 1, cd, reward);
	}
}
