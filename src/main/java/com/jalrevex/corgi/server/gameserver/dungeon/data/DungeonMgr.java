package com.jalrevex.corgi.server.gameserver.dungeon.data;

import ClientServerCommon.CampaignConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

/**
 * Changes a player's dungeon data and writes it to the tables dungeon, travel_trader and player.
 */
public class DungeonMgr
{
	public static void updateZoneStatus(PlayerNode playerNode, int zoneId, int status)
	{
		playerNode.getPlayerInfo().getDungeonData().getZones().put(zoneId, status);
	}

	/**
	 * Opens the zones the player may enter, in the order of the campaign config: every zone of an
	 * activity (the activity decides when it is entered), the first other zone, and the next other
	 * zone after one that is passed (status 3, or the last dungeon of its difficulty 1 won).
	 */
	public static void openZones(PlayerNode playerNode, ConfigDatabase cd)
	{
		CampaignConfig campaignCfg = cd.get_CampaignConfig();
		DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
		boolean open = true;
		for (int i = 0; i < campaignCfg.Get_zonesCount(); i++)
		{
			int zoneId = campaignCfg.Get_zonesByIndex(i).get_id();
			boolean activity = campaignCfg.IsActivityZoneId(zoneId);
			if (activity || open)
				dungeonData.getZones().putIfAbsent(zoneId, 0);
			if (activity)
				continue;
			CampaignConfig.DungeonDifficulty normal = campaignCfg.Get_zonesByIndex(i).GetDungeonDifficultyByDifficulty(1);
			int lastId = 0;
			for (int j = 0; normal != null && j < normal.Get_dungeonsCount(); j++)
				lastId = Math.max(lastId, normal.Get_dungeonsByIndex(j).get_dungeonId());
			Dungeon last = dungeonData.getDungeonById(lastId);
			if (open && last != null && last.getBestRecord() > 0)
				dungeonData.getZones().put(zoneId, 3);
			open = Integer.valueOf(3).equals(dungeonData.getZones().get(zoneId));
		}
	}

	/**
	 * Writes the player's dungeons of the zone again.
	 */
	public static void updateDungeon(PlayerNode playerNode, int zoneId)
	{
		int playerId = playerNode.getPlayerId();
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		dbClient.executeAsynchronousUpdate(playerId, "delete from dungeon where player_id=? and zone_id=?", playerId, zoneId);
		for (Dungeon dungeon : playerNode.getPlayerInfo().getDungeonData().getDungeons().values())
		{
			if (dungeon.getZoneId() != zoneId)
				continue;
			dbClient.executeAsynchronousUpdate(playerId,
				"insert into dungeon(player_id, zone_id, dungeon_id, status, best_record, today_complete_times) values(?, ?, ?, ?, ?, ?)", playerId,
				zoneId, dungeon.getDungeonId(), dungeon.getStatus(), dungeon.getBestRecord(), dungeon.getTodayCompleteTimes());
		}
	}

	// 最后进入的章节/副本/阵容
	public static void updatePlayerDungeonData(PlayerNode playerNode)
	{
		DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerNode.getPlayerId(),
			"update player set last_zone_id=?, last_dungeon_id=?, last_secret_zone_id=?, last_secret_dungeon_id=?, last_position_id=? where player_id=?",
			dungeonData.getLastZoneId(), dungeonData.getLastDungeonId(), dungeonData.getLastSecretZoneId(), dungeonData.getLastSecretDungeonId(),
			dungeonData.getLastPositionId(), playerNode.getPlayerId());
	}

	public static void openTravel(PlayerNode playerNode, int dungeonId)
	{
		DungeonData dungeonData = playerNode.getPlayerInfo().getDungeonData();
		if (dungeonData.getTravels().containsKey(dungeonId))
			return;
		dungeonData.getTravels().put(dungeonId, new Travel());
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(playerNode.getPlayerId(),
			"insert into travel_trader(player_id, dungeon_id) values(?, ?)", playerNode.getPlayerId(), dungeonId);
	}
}
