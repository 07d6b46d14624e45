package com.jalrevex.corgi.server.gameserver.email.util;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.email.data.EmailData;
import com.jalrevex.corgi.server.gameserver.email.data.GroupEmailMgr;
import com.jalrevex.corgi.server.gameserver.email.data.struct.GroupEmail;
import com.jalrevex.gamedata.player.PlayerNode;

public class EmailUtil
{
	private final static String DEFAULT_COLOR_STR = "RGBA(0.941, 0.816, 0.557, 1.000)";

	/**
	 * Color type 1 puts the default text color in front of the text; other types leave it as it is.
	 */
	public static String rightWithColor(String text, int colorType)
	{
		if (colorType == 1)
		{
			return DEFAULT_COLOR_STR + text;
		}
		return text;
	}

	/**
	 * Hands the player each group email not received yet whose time window holds now, whose level
	 * window holds the player's level and whose creation window holds the time the player was
	 * created.
	 */
	public static void ReceiveGroupEmail(PlayerNode playerNode)
	{
		EmailData emailData = playerNode.getPlayerInfo().getEmailData();
		long now = System.currentTimeMillis();
		int level = playerNode.getGamePlayer().getLevel();
		long createTime = playerNode.getPlayerInfo().getClientLoginMessage().getCreateTime();
		for (GroupEmail email : GroupEmailMgr.getInstance().getGroupEmails().values())
		{
			if (emailData.hasGroupId(email.getGroupId()))
			{
				continue;
			}
			if (now < email.getStartTime() || now > email.getEndTime())
			{
				continue;
			}
			if (level < email.getReceiverLevelMin() || level > email.getReceiverLevelMax())
			{
				continue;
			}
			if (createTime < email.getCreatePlayerStartTime() || createTime > email.getCreatePlayerEndTime())
			{
				continue;
			}
			if (SendEmailBase.sendPlayerEmailsByRewardSetId(playerNode.getPlayerId(), email.getEmailType(), email.getEmailTitle(),
					email.getEmailBody(), now, -1, "GroupEmail", -1, (int)email.getGroupId(), 0, 0, 1, CfgDB.getDefautConfig(), email.getReward()))
			{
				emailData.addGroupId(email.getGroupId());
			}
		}
	}
}
