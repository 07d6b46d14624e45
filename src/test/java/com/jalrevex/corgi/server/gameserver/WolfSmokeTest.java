/*
 * Drives the wolf smoke requests of one lined-up new player over the suite stack and checks each
 * answer's result code and payload. Three helpers build the join, query and combat requests and
 * return the parsed answer, and the query helper also asserts its expected code so every query
 * doubles as a check. Each test owns a fresh player, but steps within a test depend on order:
 * joining, stage progress, failure counts, the reset, shop purchases and the game money balance
 * all carry over from one call to the next.
 */
package com.jalrevex.corgi.server.gameserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Wolf smoke on the suite stack: the enemy of stage 1 of config/client/WolfSmokeConfig.xml is
 * weakened so that a new player's lined-up avatar wins, the one of stage 2 strengthened so that it
 * loses.
 */
class WolfSmokeTest
{
	/**
	 * The suite stack is started once before the tests, since every call goes to its game server.
	 */
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/**
	 * Joins at position 1; the answer carries both the result code and whether the player is now
	 * joined.
	 */
	static GameProtocolsForClient.GC_JoinWolfSmokeRes join(PlayerClient client) throws Exception
	{
		return client.call(196821, GameProtocolsForClient.CG_JoinWolfSmokeReq.newBuilder().setCallback(3).setPositionId(1).build(),
				GameProtocolsForClient.GC_JoinWolfSmokeRes.parser());
	}

	/**
	 * Every query in both tests expects the same code, so a later assertion on stage or join state
	 * can rely on the query itself having been accepted.
	 */
	static GameProtocolsForClient.GC_QueryWolfSmokeRes query(PlayerClient client) throws Exception
	{
		GameProtocolsForClient.GC_QueryWolfSmokeRes res = client.call(196831, GameProtocolsForClient.CG_QueryWolfSmokeReq.newBuilder().setCallback(4).build(),
				GameProtocolsForClient.GC_QueryWolfSmokeRes.parser());
		assertEquals(1245408, res.getResult());
		return res;
	}

	/**
	 * The position sent comes from the shared floor test helper for this client, and the addition
	 * id is fixed at -1.
	 */
	static GameProtocolsForClient.GC_CombatWolfSmokeRes combat(PlayerClient client) throws Exception
	{
		return client.call(196829, GameProtocolsForClient.CG_CombatWolfSmokeReq.newBuilder().setCallback(5).setAdditionId(-1)
				.setPosition(MelaleucaFloorTest.position(client)).build(), GameProtocolsForClient.GC_CombatWolfSmokeRes.parser());
	}

	/**
	 * One player walks the whole cycle: refused combat before joining, join, a won stage 1, a lost
	 * stage 2, then a reset that only works once.
	 */
	@Test
	void joinedPlayerWinsAStageLosesTheNextAndResets() throws Exception
	{
		// The lined-up player is closed by try-with-resources at the end of the test.
		try (PlayerClient client = MelaleucaFloorTest.linedUpPlayer())
		{
			// Before joining, the query reports not joined and combat is answered with its own
			// code.
			assertFalse(query(client).getIsJoin());
			assertEquals(5439710, combat(client).getResult());
			GameProtocolsForClient.GC_JoinWolfSmokeRes joined = join(client);
			assertEquals(1245398, joined.getResult());
			assertTrue(joined.getIsJoin());
			// A second join gets a different code from the first, so joining is not repeatable.
			assertEquals(5439702, join(client).getResult());

			GameProtocolsForClient.GC_QueryWolfSmokeRes stage1 = query(client);
			assertEquals(1, stage1.getWolfInfo().getStageId());
			assertTrue(stage1.hasEnemyPlayer());
			// Stage 1's enemy is weakened in the config, so team 0, the player's team in the first
			// battle record, is expected to win.
			GameProtocolsForClient.GC_CombatWolfSmokeRes won = combat(client);
			assertEquals(1245406, won.getResult());
			assertTrue(won.getCombatResultAndReward().getBattleRecords(0).getTeamRecords(0).getIsWinner());
			// the egg place of stage 1: 50 game money
			assertEquals(10050, client.player().getGameMoney());

			// Winning stage 1 moves the player to stage 2 and records 1 as the highest passed
			// stage.
			GameProtocolsForClient.GC_QueryWolfSmokeRes stage2 = query(client);
			assertEquals(2, stage2.getWolfInfo().getStageId());
			assertEquals(1, stage2.getWolfInfo().getMaxPassStageId());
			// A lost combat carries the same result code as a won one; only isWinner on team 0
			// tells them apart.
			GameProtocolsForClient.GC_CombatWolfSmokeRes lost = combat(client);
			assertEquals(1245406, lost.getResult());
			assertFalse(lost.getCombatResultAndReward().getBattleRecords(0).getTeamRecords(0).getIsWinner());
			assertEquals(1, query(client).getWolfInfo().getAlreadyFailedTimes());

			// The same reset request is sent twice to show the second one gets a different code.
			GameProtocolsForClient.CG_ResetWolfSmokeReq resetReq = GameProtocolsForClient.CG_ResetWolfSmokeReq.newBuilder().setCallback(6).build();
			GameProtocolsForClient.GC_ResetWolfSmokeRes reset = client.call(196827, resetReq, GameProtocolsForClient.GC_ResetWolfSmokeRes.parser());
			assertEquals(1245404, reset.getResult());
			// After the reset the player is back at stage 1 with one reset counted and no longer
			// joined.
			assertEquals(1, reset.getWolfInfo().getStageId());
			assertEquals(1, reset.getWolfInfo().getAlreadyResetTimes());
			assertFalse(query(client).getIsJoin());
			assertEquals(4391132, client.call(196827, resetReq, GameProtocolsForClient.GC_ResetWolfSmokeRes.parser()).getResult());
		}
	}

	/**
	 * The shop only answers a joined player; one goods item is bought, then refused, and a refresh
	 * makes it buyable again.
	 */
	@Test
	void shopOfAJoinedPlayerSellsEachGoodsOnceAndRefreshes() throws Exception
	{
		try (PlayerClient client = MelaleucaFloorTest.linedUpPlayer())
		{
			GameProtocolsForClient.CG_QueryWolfSmokeShopReq shopReq = GameProtocolsForClient.CG_QueryWolfSmokeShopReq.newBuilder().setCallback(7).build();
			// Before joining, the shop query is answered with its own code.
			assertEquals(4391138, client.call(196833, shopReq, GameProtocolsForClient.GC_QueryWolfSmokeShopRes.parser()).getResult());
			assertEquals(1245398, join(client).getResult());
			GameProtocolsForClient.GC_QueryWolfSmokeShopRes shop = client.call(196833, shopReq, GameProtocolsForClient.GC_QueryWolfSmokeShopRes.parser());
			assertEquals(1245410, shop.getResult());
			CommonProtocols.WolfSmokeGoodsInfo goods = shop.getGoodsInfos(0);
			// The first offered goods is expected to be 19001.
			assertEquals(19001, goods.getGoodsId());

			// The buy request names the goods by id and by its index in the offer, both taken from
			// the query answer.
			GameProtocolsForClient.CG_BuyWolfSmokeShopReq buyReq = GameProtocolsForClient.CG_BuyWolfSmokeShopReq.newBuilder().setCallback(8)
					.setGoodsId(goods.getGoodsId()).setGoodsIndex(goods.getGoodsIndex()).build();
			GameProtocolsForClient.GC_BuyWolfSmokeShopRes bought = client.call(196837, buyReq, GameProtocolsForClient.GC_BuyWolfSmokeShopRes.parser());
			assertEquals(1245414, bought.getResult());
			assertTrue(bought.getGoodsInfo().getAlreadyBuy());
			CommonProtocols.Player player = client.player();
			// Starting from the 10000 game money implied by the win test (10050 minus its 50), the
			// purchase costs 10, leaving 9990.
			assertEquals(9990, player.getGameMoney());
			assertEquals(101, player.getRealMoney());
			// Buying the same goods again is refused.
			assertEquals(7536870, client.call(196837, buyReq, GameProtocolsForClient.GC_BuyWolfSmokeShopRes.parser()).getResult());

			GameProtocolsForClient.GC_RefreshWolfSmokeShopRes refreshed = client.call(196835, GameProtocolsForClient.CG_RefreshWolfSmokeShopReq.newBuilder().setCallback(9).build(),
					GameProtocolsForClient.GC_RefreshWolfSmokeShopRes.parser());
			assertEquals(1245412, refreshed.getResult());
			// The refresh clears the bought flag and costs 20 game money: 9990 minus 20 leaves
			// 9970.
			assertFalse(refreshed.getGoodsInfos(0).getAlreadyBuy());
			assertEquals(9970, client.player().getGameMoney());
		}
	}
}
