package com.jalrevex.corgi.server.gameserver.dungeon.util;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.dungeon.data.Dungeon;
import com.jalrevex.corgi.server.gameserver.email.util.SendEmailBase;
import com.jalrevex.gamedata.player.PlayerNode;

public class DungeonUtil
{
	/**
	 * 2 for a zone that belongs to an activity, 1 for a normal zone.
	 */
	public static int getDungeonType(CampaignConfig campaignCfg, int zoneId)
	{
		return campaignCfg.IsActivityZoneId(zoneId) ? 2 : 1;
	}

	/**
	 * Sends by email the first pass reward set of each dungeon the player has already passed.
	 */
	public static void firstPassCompensate(PlayerNode playerNode, ConfigDatabase cd)
	{
		CampaignConfig campaignCfg = cd.get_CampaignConfig();
		for (Dungeon dungeon : playerNode.getPlayerInfo().getDungeonData().getDungeons().values())
		{
			CampaignConfig.Dungeon dungeonCfg = campaignCfg.GetDungeonById(dungeon.getDungeonId());
			if (dungeonCfg == null || dungeon.getBestRecord() <= 0 || dungeonCfg.get_firstPassRewardSetId() == 0)
			{
				continue;
			}
			SendEmailBase.sendPlayerEmailsByRewardSetId(playerNode.getPlayerId(), 1, "FirstPass", "", System.currentTimeMillis(), -1,
					"FirstPassCompensate", -1, 0, 0, dungeonCfg.get_firstPassRewardSetId(), 1, cd, null);
		}
	}
}
