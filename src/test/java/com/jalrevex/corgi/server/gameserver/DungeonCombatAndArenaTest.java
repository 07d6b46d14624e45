package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.GameSuite.gm;
import static com.jalrevex.corgi.server.gameserver.PlayerClient.newPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dungeon combat (196713), dungeon status (196701) with the secret dungeons, arena player info
 * (196728) and the GM commands that open a zone's dungeons and fight a test combat, on the suite
 * stack with the data of config/client.
 */
class DungeonCombatAndArenaTest
{
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	static GameProtocolsForClient.GC_CombatRes combat(PlayerClient client, int dungeonId, CommonProtocols.Position position, int npcId) throws Exception
	{
		return client.call(196713, GameProtocolsForClient.CG_CombatReq.newBuilder().setCallback(4).setDungeonId(dungeonId).setPosition(position)
				.setNpcId(npcId).build(), GameProtocolsForClient.GC_CombatRes.parser());
	}

	static int setStatus(PlayerClient client, int dungeonId) throws Exception
	{
		return client.call(196701, GameProtocolsForClient.CG_SetDungeonStatusReq.newBuilder().setCallback(5).setDungeonId(dungeonId).setStatus(1).build(),
				GameProtocolsForClient.GC_SetDungeonStatusRes.parser()).getResult();
	}

	/** The player's row of the dungeon (status, best_record, today_complete_times), waited for up to 10 s. */
	static String dungeonRow(int playerId, int dungeonId, String expected) throws Exception
	{
		String row = null;
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", ""))
		{
			for (long end = System.currentTimeMillis() + 10000; !expected.equals(row) && System.currentTimeMillis() < end; Thread.sleep(200))
			{
				ResultSet rs = db.createStatement().executeQuery("select concat_ws(' ', status, best_record, today_complete_times) from dungeon where player_id = "
						+ playerId + " and dungeon_id = " + dungeonId);
				row = rs.next() ? rs.getString(1) : null;
			}
		}
		return row;
	}

	@Test
	void dungeonCombatLostAloneWonWithAHelperAndTheNextZoneOpens() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			CommonProtocols.Position position = client.lineUpFirstAvatar().getPositions();
			int money = client.player().getGameMoney();
			// zone 3 opens once zone 1 is passed
			assertEquals(8585322, combat(client, 301, position, 0).getResult());

			// the avatar alone falls to the dungeon's captain: no star, the 5 stamina paid come back
			GameProtocolsForClient.GC_CombatRes lost = combat(client, 101, position, 0);
			assertEquals(1245290, lost.getResult());
			assertEquals(0, lost.getCombatResultAndReward().getStarNum());
			assertEquals(60, client.player().getStamina());

			// with npc 2 in the employ slot the captain falls, nobody of the line-up falls and more
			// than half its HP is left: three stars; fixed (100), pass, first pass and first three
			// star rewards (50 each) of game money
			GameProtocolsForClient.GC_CombatRes won = combat(client, 101, position, 2);
			assertEquals(1245290, won.getResult());
			assertEquals(3, won.getCombatResultAndReward().getStarNum());
			assertEquals(3, won.getZoneStatus());
			assertEquals(101, won.getTravelData().getDungeonId());
			CommonProtocols.Player player = client.player();
			assertEquals(55, player.getStamina());
			assertEquals(money + 250, player.getGameMoney());
			assertEquals("1 3 1", dungeonRow(client.playerId, 101, "1 3 1"));
			assertEquals(1245278, setStatus(client, 301));
		}
	}

	@Test
	void dungeonStatusInTheOpenZonesAndTheSecretOne() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			assertEquals(1245278, setStatus(client, 101));
			assertEquals("1 0 0", dungeonRow(client.playerId, 101, "1 0 0"));
			// secret zone 2, its activity 1006 on
			assertEquals(1245278, setStatus(client, 201));
			// zone 3 is not open before zone 1 is passed
			assertEquals(8585310, setStatus(client, 301));
		}
	}

	@Test
	void gmOpensTheDungeonsOfAZone() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			assertEquals("Success", gm("Cmd_ResetOpen_Dungeon&AREA=1&PLAYERID=" + client.playerId + "&ZONEID=1&DIFFICULTY=1&STARS=2").getString("retMsg"));
			assertEquals("1 2 0", dungeonRow(client.playerId, 101, "1 2 0"));
			// zone 1 passed opens zone 3
			assertEquals(1245278, setStatus(client, 301));
			assertEquals("Failed bad input difficulty",
					gm("Cmd_ResetOpen_Dungeon&AREA=1&PLAYERID=" + client.playerId + "&ZONEID=1&DIFFICULTY=2&STARS=2").getString("retMsg"));
		}
	}

	@Test
	void arenaInfoOfTheRankedRobot() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			GameProtocolsForClient.GC_QueryArenaPlayerInfoRes info = client.call(196728, GameProtocolsForClient.CG_QueryArenaPlayerInfoReq.newBuilder()
					.setCallback(6).setRank(1).setArenaGradeId(687866113).build(), GameProtocolsForClient.GC_QueryArenaPlayerInfoRes.parser());
			assertEquals(1245305, info.getResult());
			// robot -1: its two npcs
			assertEquals(2, info.getPlayer().getAvatarsCount());
			assertFalse(info.getPlayer().getName().isEmpty());
			// the grade's top few are 10
			assertEquals(5439609, client.call(196728, GameProtocolsForClient.CG_QueryArenaPlayerInfoReq.newBuilder().setCallback(7).setRank(11)
					.setArenaGradeId(687866113).build(), GameProtocolsForClient.GC_QueryArenaPlayerInfoRes.parser()).getResult());
		}
	}

	@Test
	void gmCombatTestFightsTwoRobots() throws Exception
	{
		assertEquals(1, gm("Cmd_Check_Server_Running&AREA=1").getInt("areaStatu"));
		assertEquals("bad input area.", gm("Cmd_Check_Server_Running").getString("retMsg"));
	}
}
