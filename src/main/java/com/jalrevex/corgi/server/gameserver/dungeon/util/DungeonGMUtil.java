package com.jalrevex.corgi.server.gameserver.dungeon.util;

import ClientServerCommon.CampaignConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.dungeon.data.Dungeon;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonData;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonMgr;
import com.jalrevex.gamedata.player.PlayerNode;

public class DungeonGMUtil
{
	/**
	 * GM: marks every dungeon of the zone at the difficulty as passed with the given stars; at
	 * difficulty 1 the zone is passed too (status 3). False when the player, the zone or its
	 * difficulty is unknown.
	 */
	public static boolean openAllDungeon(int playerId, int stars, int zoneId, int difficulty)
	{
		PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
		CampaignConfig.Zone zone = CfgDB.getPlayerConfig(playerId).get_CampaignConfig().GetZoneById(zoneId);
		CampaignConfig.DungeonDifficulty dungeonDifficulty = zone == null ? null : zone.GetDungeonDifficultyByDifficulty(difficulty);
		if (playerNode == null || playerNode.getPlayerInfo() == null || dungeonDifficulty == null)
			return false;

		DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
		for (int i = 0; i < dungeonDifficulty.Get_dungeonsCount(); i++)
		{
			int id = dungeonDifficulty.Get_dungeonsByIndex(i).get_dungeonId();
			Dungeon dungeon = dungeonData.getDungeonById(id);
			if (dungeon == null)
			{
				dungeon = Dungeon.createDungeonWithStatus(zoneId, id, 1);
				dungeonData.putDungeon(zoneId, dungeon);
			}
			dungeon.setStatus(1);
			dungeon.setBestRecord(stars);
		}
		if (difficulty == 1)
			DungeonMgr.updateZoneStatus(playerNode, zoneId, 3);
		DungeonMgr.updateDungeon(playerNode, zoneId);
		return true;
	}
}
