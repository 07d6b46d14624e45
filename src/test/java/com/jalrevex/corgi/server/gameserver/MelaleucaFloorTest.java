/*
 * Checks the tower (melaleuca floor) through PlayerClient and, where a rank row must be aged,
 * directly in the game database. linedUpPlayer places a new player's first avatar so that combat
 * and consequent combat requests can send its position. Each test that fights adds its player id
 * to the shared players list, and removeRows deletes those tower rows once all tests have run.
 * lastWeeksRankIsListedAndRewardedOnce needs restartGameWithRowChanged: the server is stopped, the
 * row moved one week back, and the server started again so it builds last week's ranks.
 */
package com.jalrevex.corgi.server.gameserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The melaleuca floor (tower) on the suite stack: floor 1 of config/client/MelaleucaFloorConfig.xml
 * is won by a new player's lined-up avatar, floor 2 is lost. The tower rows of the players made
 * here are removed at the end.
 */
class MelaleucaFloorTest
{
	/**
	 * Player ids whose melaleuca_floor_rank rows removeRows deletes; shared by all tests of the
	 * class and read only after they finish.
	 */
	static final List<Integer>	players	= new ArrayList<>();

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/**
	 * Runs after all tests, so rows stay in place while lastWeeksRankIsListedAndRewardedOnce
	 * counts on them.
	 */
	@AfterAll
	static void removeRows() throws Exception
	{
		deleteRows("melaleuca_floor_rank", players);
	}

	/**
	 * Issues one delete per id, with the table name and id concatenated into the SQL; an empty
	 * list opens the connection and deletes nothing.
	 */
	static void deleteRows(String table, List<Integer> playerIds) throws Exception
	{
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", ""))
		{
			for (int playerId : playerIds)
				db.createStatement().executeUpdate("delete from " + table + " where player_id = " + playerId);
		}
	}

	/**
	 * Waits until the game server has written the row (it writes after replying), stops it, changes
	 * the row and starts the game server again.
	 */
	static void restartGameWithRowChanged(String table, String set, String where) throws Exception
	{
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", ""))
		{
			// Polls every 200 ms for up to 10 s; if the row never appears the loop just ends and
			// the update below finds no row, so its assert fails.
			for (long end = System.currentTimeMillis() + 10000; !db.createStatement().executeQuery("select 1 from " + table + " where " + where).next()
					&& System.currentTimeMillis() < end;)
				Thread.sleep(200);
			GameSuite.stopGame();
			// The where clause must match exactly one row, otherwise the test fails here with the
			// game server already stopped.
			assertEquals(1, db.createStatement().executeUpdate("update " + table + " set " + set + " where " + where));
		}
		// Started again after the update, so the server loads the changed row.
		GameSuite.start();
	}

	/** A new player whose first avatar stands at location 0 of its master position (196636), as a client lines up before a fight. */
	static PlayerClient linedUpPlayer() throws Exception
	{
		PlayerClient client = PlayerClient.newPlayer();
		// Fails at once if the line-up is refused, before any combat depends on it.
		assertEquals(1245213, client.lineUpFirstAvatar().getResult());
		return client;
	}

	/**
	 * The player's first position, which every combat request in this class sends.
	 */
	static CommonProtocols.Position position(PlayerClient client) throws Exception
	{
		return client.player().getPositionData().getPositions(0);
	}

	static GameProtocolsForClient.GC_MelaleucaFloorCombatRes combat(PlayerClient client, int layers) throws Exception
	{
		return client.call(196757, GameProtocolsForClient.CG_MelaleucaFloorCombatReq.newBuilder().setCallback(4).setLayers(layers).setPosition(position(client)).build(),
				GameProtocolsForClient.GC_MelaleucaFloorCombatRes.parser());
	}

	/**
	 * Asserts the query's result before returning, so a refused query fails in this helper rather
	 * than in the caller.
	 */
	static CommonProtocols.MelaleucaFloorInfo floorInfo(PlayerClient client) throws Exception
	{
		GameProtocolsForClient.GC_QueryMelaleucaFloorPlayerInfoRes res = client.call(196753,
				GameProtocolsForClient.CG_QueryMelaleucaFloorPlayerInfoReq.newBuilder().setCallback(5).build(), GameProtocolsForClient.GC_QueryMelaleucaFloorPlayerInfoRes.parser());
		assertEquals(1245330, res.getResult());
		return res.getMelaleucaFloorInfo();
	}

	/**
	 * Reads only the first team record's winner flag.
	 */
	static boolean won(CommonProtocols.BattleRecord record)
	{
		return record.getTeamRecords(0).getIsWinner();
	}

	@Test
	void combatPassesAWonFloorAndCountsALostOne() throws Exception
	{
		try (PlayerClient client = linedUpPlayer())
		{
			// Registered before fighting, so its row is cleaned up even if a later assert fails.
			players.add(client.playerId);
			GameProtocolsForClient.GC_MelaleucaFloorCombatRes first = combat(client, 1);
			assertEquals(1245334, first.getResult());
			assertTrue(won(first.getCombatResultAndReward().getBattleRecords(0)));
			CommonProtocols.Player player = client.player();
			// pass reward 100 game money, first-pass reward 10 real money
			assertEquals(10100, player.getGameMoney());
			assertEquals(110, player.getRealMoney());
			assertEquals(1, player.getMfDayPoint());

			// The same one-layer request now faces floor 2, which the avatar loses.
			GameProtocolsForClient.GC_MelaleucaFloorCombatRes second = combat(client, 1);
			assertEquals(1245334, second.getResult());
			assertFalse(won(second.getCombatResultAndReward().getBattleRecords(0)));
			CommonProtocols.MelaleucaFloorInfo info = floorInfo(client);
			assertEquals(1, info.getCurrentLayer());
			assertEquals(1, info.getCurrentPoint());
			assertEquals(1, info.getMaxPassLayer());
			// The loss leaves the current layer at 1 and counts one fail.
			assertEquals(1, info.getChallengeFailsCount());

			GameProtocolsForClient.GC_MelaleucaFloorThisWeekRankRes thisWeek = client.call(196761,
					GameProtocolsForClient.CG_MelaleucaFloorThisWeekRankReq.newBuilder().setCallback(6).build(), GameProtocolsForClient.GC_MelaleucaFloorThisWeekRankRes.parser());
			assertEquals(1245338, thisWeek.getResult());
			assertEquals(1, thisWeek.getCurrentPoint());
			// Only a lower bound, because other players' rows may rank ahead.
			assertTrue(thisWeek.getPredictRank() >= 1);

			// no challenge of 5 layers
			assertEquals(4391062, combat(client, 5).getResult());
		}
	}

	@Test
	void consequentCombatFightsItsRunsUntilTheFirstLoss() throws Exception
	{
		try (PlayerClient client = linedUpPlayer())
		{
			players.add(client.playerId);
			// The builder is kept and changed with setCombatCount; each build() takes the count
			// last set.
			GameProtocolsForClient.CG_MelaleucaFloorConsequentCombatReq.Builder req = GameProtocolsForClient.CG_MelaleucaFloorConsequentCombatReq.newBuilder()
					.setCallback(7).setLayers(1).setPosition(position(client));
			// Two runs: the first wins floor 1, the second loses floor 2, giving two battle
			// records.
			GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes res = client.call(196759, req.setCombatCount(2).build(),
					GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes.parser());
			assertEquals(1245336, res.getResult());
			assertEquals(2, res.getCombatResultAndReward().getBattleRecordsCount());
			assertTrue(won(res.getCombatResultAndReward().getBattleRecords(0)));
			assertFalse(won(res.getCombatResultAndReward().getBattleRecords(1)));
			CommonProtocols.MelaleucaFloorInfo info = floorInfo(client);
			assertEquals(1, info.getCurrentLayer());
			assertEquals(1, info.getChallengeFailsCount());

			// the challenge allows 3 runs at most
			assertEquals(10682520, client.call(196759, req.setCombatCount(4).build(), GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes.parser()).getResult());

			// two more lost runs reach the daily limit of 3 fails; a refused run does not keep the combat lock
			for (int i = 0; i < 2; i++)
				assertEquals(1245336, client.call(196759, req.setCombatCount(1).build(), GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes.parser()).getResult());
			// req still holds combat count 1 from the loop; fails are now 1 + 2 = 3, the daily
			// limit, so the run is refused.
			assertEquals(8585368, client.call(196759, req.build(), GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes.parser()).getResult());
			// Refused again with the same code, showing the first refusal released the combat
			// lock.
			assertEquals(8585368, client.call(196759, req.build(), GameProtocolsForClient.GC_MelaleucaFloorConsequentCombatRes.parser()).getResult());
		}
	}

	@Test
	void floorInfoAndAPlayersMessage() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer(); PlayerClient other = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.CG_QueryMelaleucaFloorInfoReq.Builder req = GameProtocolsForClient.CG_QueryMelaleucaFloorInfoReq.newBuilder().setCallback(8);
			// Layer 1's data: its NPC and the first consumable id of its pass reward.
			GameProtocolsForClient.GC_QueryMelaleucaFloorInfoRes floor = client.call(196755, req.setLayer(1).build(), GameProtocolsForClient.GC_QueryMelaleucaFloorInfoRes.parser());
			assertEquals(1245332, floor.getResult());
			assertEquals(1, floor.getNpcInfos(0).getNpcId());
			assertEquals(-16777215, floor.getPassReward(0).getConsumables(0).getId());
			// Layer 0 is refused.
			assertEquals(5439636, client.call(196755, req.setLayer(0).build(), GameProtocolsForClient.GC_QueryMelaleucaFloorInfoRes.parser()).getResult());

			GameProtocolsForClient.CG_QueryPlayerMessageReq.Builder message = GameProtocolsForClient.CG_QueryPlayerMessageReq.newBuilder().setCallback(9);
			// Queries another player who has logged in, so his record is found.
			GameProtocolsForClient.GC_QueryPlayerMessageRes shown = client.call(196767, message.setPlayerId(other.playerId).build(), GameProtocolsForClient.GC_QueryPlayerMessageRes.parser());
			assertEquals(1245344, shown.getResult());
			assertEquals(other.playerId, shown.getPlayer().getPlayerId());
			// an id that never logged in has no tower rank
			assertEquals(2293920, client.call(196767, message.setPlayerId(2000000000 + (int) (System.nanoTime() % 100000000)).build(),
					GameProtocolsForClient.GC_QueryPlayerMessageRes.parser()).getResult());
		}
	}

	/**
	 * The ranks of the last weeks are made when the game server starts: the row of a won fight is
	 * moved a week back and the game server started again.
	 */
	@Test
	void lastWeeksRankIsListedAndRewardedOnce() throws Exception
	{
		// Declared outside the first try so it survives the first client's close and the restart.
		int playerId;
		try (PlayerClient client = linedUpPlayer())
		{
			playerId = client.playerId;
			players.add(playerId);
			GameProtocolsForClient.CG_MelaleucaFloorGetRewardReq rewardReq = GameProtocolsForClient.CG_MelaleucaFloorGetRewardReq.newBuilder().setCallback(10).build();
			// Before any past week is ranked, the week reward is refused.
			assertEquals(4391070, client.call(196765, rewardReq, GameProtocolsForClient.GC_MelaleucaFloorGetRewardRes.parser()).getResult());
			// Winning floor 1 writes the row with today_point = 1 that the restart step looks for.
			assertTrue(won(combat(client, 1).getCombatResultAndReward().getBattleRecords(0)));
		}
		// 604800000 ms = 7 × 24 × 3600 × 1000, one week, matching week - 1.
		restartGameWithRowChanged("melaleuca_floor_rank", "week = week - 1, today_set_time = today_set_time - 604800000", "today_point = 1 and player_id = " + playerId);
		// A new connection, since the restart dropped the old one; login uses the kept id and an
		// empty token.
		try (PlayerClient client = new PlayerClient(PlayerClient.GAME_PORT))
		{
			assertEquals(1245186, client.login(playerId, "").getResult());
			// Baseline for the +50 check below.
			int realMoney = client.player().getRealMoney();
			GameProtocolsForClient.GC_QueryMelaleucaFloorWeekRewradInfoRes rewardInfo = client.call(196819,
					GameProtocolsForClient.CG_QueryMelaleucaFloorWeekRewardInfoReq.newBuilder().setCallback(11).build(), GameProtocolsForClient.GC_QueryMelaleucaFloorWeekRewradInfoRes.parser());
			assertEquals(1245396, rewardInfo.getResult());
			assertTrue(rewardInfo.getWeekRank() >= 1);
			assertTrue(rewardInfo.getIsGetWeekReward());

			GameProtocolsForClient.GC_MelaleucaFloorLastWeekRankRes lastWeek = client.call(196763,
					GameProtocolsForClient.CG_MelaleucaFloorLastWeekRankReq.newBuilder().setCallback(12).build(), GameProtocolsForClient.GC_MelaleucaFloorLastWeekRankRes.parser());
			// The reward info and the last-week list must agree on the rank.
			assertEquals(rewardInfo.getWeekRank(), lastWeek.getRank());
			assertEquals(1, lastWeek.getPoint());
			assertTrue(lastWeek.getRankInfoList().stream().anyMatch(info -> info.getPlayerId() == playerId));
			// The trailing comma keeps a longer id with the same leading digits from matching.
			assertTrue(GameSuite.gm("Cmd_Query_MF_Rank&AREA=1&ISLASTWEEK=1").toString().contains("\"playerId\":" + playerId + ","));

			GameProtocolsForClient.CG_MelaleucaFloorGetRewardReq rewardReq = GameProtocolsForClient.CG_MelaleucaFloorGetRewardReq.newBuilder().setCallback(13).build();
			GameProtocolsForClient.GC_MelaleucaFloorGetRewardRes reward = client.call(196765, rewardReq, GameProtocolsForClient.GC_MelaleucaFloorGetRewardRes.parser());
			assertEquals(1245342, reward.getResult());
			assertEquals(realMoney + 50, client.player().getRealMoney());
			// A second pick of the same week reward is refused.
			assertEquals(5439646, client.call(196765, rewardReq, GameProtocolsForClient.GC_MelaleucaFloorGetRewardRes.parser()).getResult());
		}
	}
}
