/*
 * Wraps a list of tavern cards in a reward and mails it as a type 1 email, with the body taken
 * from the player's own config and prefixed with the default color. The tavern type is appended to
 * the description, so each tavern kind is stored under its own description; type 3 gives
 * FirstThreeDayTavern3.
 */
package com.jalrevex.corgi.server.gameserver.email.util.specialemail;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.email.util.EmailUtil;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the extra tavern cards of the first three days by email.
 */
public class EmailFirstThreeDayUtil
{
	public static void sendPlayerEmailsBuyTavernRewardList(int playerId, List<Avatar> avatarList, long now, int tavernType)
	{
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		Reward reward = new Reward();
		// The reward gets its own copy of the list, so later changes to avatarList do not reach
		// it.
		reward.setAvatars(new ArrayList<Avatar>(avatarList));
		String body = EmailUtil.rightWithColor(cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_FirstThreeDay_Tavern"), 1);
		SendEmailBase.sendPlayerEmailsByRewardSetId(playerId, 1, "FirstThreeDay", body, now, -1, "FirstThreeDayTavern" + tavernType, -1, 0, 0, 0,
				1, cd, reward);
	}
}
