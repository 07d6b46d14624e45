/*
 * Formats the rank into the config text, colors it and mails it as a type 1 email with the given
 * reward and send time now; rank 5 fills the pattern's placeholder with 5. The returned success
 * flag is discarded.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.player.costandreward.Reward;

/**
 * Sends the zentia rank reward email.
 */
public class EmailZentiaUtil
{
	public static void sendPlayerEmailsByReward(int playerId, int rank, Reward reward, long now)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		String EmailBody = String.format(cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Zentia_Rank"), rank);
		EmailBody = EmailUtil.rightWithColor(EmailBody, 1);
		int emailType = 1;
		SendEmailBase.sendPlayerEmailsByRewardSetId(playerId, emailType, "Zentia", EmailBody, now, -1, "ZentiaRankReward", -1, 0, 0, 0, 1, cd,
				reward);
	}
}
