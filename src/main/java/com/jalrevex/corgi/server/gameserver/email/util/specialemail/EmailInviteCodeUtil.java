/*
 * Builds the body from a config pattern that receives the invited player's name, the paid amount
 * and the game money granted, then mails a type 1 email whose reward holds one consumable of that
 * game money amount. The store result is ignored, so a failed insert shows only in SendEmailBase's
 * log.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.player.costandreward.Consume;
import com.jalrevex.gamedata.player.costandreward.Reward;

/**
 * Gives the inviting player a share of an invited player's first purchase, as game money.
 */
public class EmailInviteCodeUtil
{
	public static void sendPlayerEmailsByReward(int playerId, int rmb, int gameMoney, long now, String name)
	{
		ConfigDatabase cd = CfgDB.getDefautConfig();
		String body = String.format(cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_InviteCode_FirstMoney"), name, rmb, gameMoney);
		Reward reward = new Reward();
		// -16777215: game money
		reward.getConsumables().add(new Consume(-16777215, gameMoney));
		SendEmailBase.sendPlayerEmailsByRewardSetId(playerId, 1, "InviteCode", EmailUtil.rightWithColor(body, 1), now, -1, "InviteCodeFirstMoney",
				-1, 0, 0, 0, 1, cd, reward);
	}
}
