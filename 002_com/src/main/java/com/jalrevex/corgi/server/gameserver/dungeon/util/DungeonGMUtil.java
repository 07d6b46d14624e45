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
	 * GM: marks every dungeon of the given dungeon's zone and difficulty up to that dungeon as passed
	 * with the given stars. The zone status follows the same rule as a won battle. False when the
	 * player or the dungeon is unknown.
	 */
	public static boolean openAllDungeon(int playerId, int stars, int dungeonId, int difficulty)
	{
		PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
		CampaignConfig campaignCfg = CfgDB.getPlayerConfig(playerId).get_CampaignConfig();
		CampaignConfig.Dungeon dungeonCfg = campaignCfg.GetDungeonById(dungeonId);
		if (playerNode == null || playerNode.getPlayerInfo() == null || dungeonCfg == null)
			return false;
		int zoneId = dungeonCfg.get_ZoneId();
		CampaignConfig.Zone zone = campaignCfg.GetZoneById(zoneId);
		CampaignConfig.DungeonDifficulty dungeonDifficulty = zone == null ? null : zone.GetDungeonDifficultyByDifficulty(difficulty);
		if (dungeonDifficulty == null)
			return false;

		DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
		boolean last = true;
		for (int i = 0; i < dungeonDifficulty.Get_dungeonsCount(); i++)
		{
			int id = dungeonDifficulty.Get_dungeonsByIndex(i).get_dungeonId();
			if (id > dungeonId)
			{
				last = false;
				continue;
			}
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
			DungeonMgr.updateZoneStatus(playerNode, zoneId, last ? 3 : 2);
		DungeonMgr.updateDungeon(playerNode, zoneId);
		return true;
	}
}
