package com.jalrevex.corgi.server.gameserver.firstthree.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FirstThreeDayConfig;

import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.activity.activitymgr.ActivityMgr;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailFirstThreeDayUtil;
import com.jalrevex.corgi.server.gameserver.firstthree.db.FirstThreeDayDB;
import com.jalrevex.corgi.server.gameserver.tavern.data.TavernMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.ItemType;

import java.util.ArrayList;
import java.util.List;

public class FristThreeDayMgr
{
	/**
	 * Called for each newly collected card (the last of the player's illustration book). While the
	 * normal first-three-day activity (type 15) is switched on and running, and the player has had
	 * no normal first-three-day mail in its current period (a paid single tavern draw sends that
	 * mail with its cards), a newly collected avatar comes once more by that mail. A node the player
	 * manager does not hold yet is a player being created, whose starting cards are not collected.
	 */
	public static void checkAndSendEmail(ConfigDatabase cd, PlayerNode playerNode)
	{
		FirstThreeDayConfig config = cd.get_FirstThreeDayConfig();
		if (ServerDataGS.playerManager.getMemoryPlayerNode(playerNode.getPlayerId()) != playerNode || !config.get_IsNormalActivityOpen()
				|| !ActivityMgr.getInstance().checkIsStart(15, config.get_NormalActivityId(), playerNode))
			return;

		List<Integer> cardIds = playerNode.getPlayerInfo().getIllustrationData().getCardIds();
		int cardId = cardIds.get(cardIds.size() - 1);
		long now = System.currentTimeMillis();
		if (!ItemType.isAvatar(cardId) || TavernMgr.isComplated(playerNode, cd, 1, now))
			return;

		List<Avatar> avatars = new ArrayList<Avatar>();
		avatars.add(Avatar.genNewAvatar(cardId));
		EmailFirstThreeDayUtil.sendPlayerEmailsBuyTavernRewardList(playerNode.getPlayerId(), avatars, now, 1);
		TavernMgr.setTenOrNormalTime(playerNode, cd, 1, now);
		FirstThreeDayDB.replaceToFirstThree(playerNode);
	}
}
