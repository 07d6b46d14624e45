package com.jalrevex.corgi.server.gameserver.firstthree.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.gamedata.player.PlayerNode;

public class FristThreeDayMgr
{
	/**
	 * Called for each newly collected card. The first-three-day configuration names only the two
	 * tavern activities, whose mails the tavern purchase sends itself (CG_TavernBuyReqHandler), so
	 * a collected card has no mail of its own to send.
	 */
	public static void checkAndSendEmail(ConfigDatabase cd, PlayerNode playerNode)
	{
	}
}
