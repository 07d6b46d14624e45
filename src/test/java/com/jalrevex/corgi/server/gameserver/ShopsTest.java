/*
 * Checks buying through goods, special goods, buy-and-use, the mystery shop, the mysteryer and
 * simulated purchases. Each test uses one new player, whose starting 10000 game money, 100 real
 * money and 5 of item 117440513 make the expected balances exact. Each test sends requests, then
 * reads the player back with client.player() and consumable and compares each balance with the
 * starting one. buyGoods sends one goods id and amount as a single record. The purchase test
 * drives the server by GM command and reads the outcome from 196800 messages through client.await.
 */
package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.GameSuite.gm;
import static com.jalrevex.corgi.server.gameserver.PlayerClient.consumable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Goods, mystery shop and mysteryer, and the in-game purchase path, on the suite stack with the
 * data of config/client (a new player has 10000 game money, 100 real money, 5 of item 117440513).
 */
class ShopsTest
{
	static final int	GAME_MONEY	= -16777215;
	static final int	REAL_MONEY	= -16777214;

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/**
	 * Wraps one GoodRecord; the amount is the number of units of that goods id bought in one
	 * request.
	 */
	static GameProtocolsForClient.GC_BuyGoodsRes buyGoods(PlayerClient client, int goodsId, int amount) throws Exception
	{
		return client.call(196671, GameProtocolsForClient.CG_BuyGoodsReq.newBuilder().setCallback(1)
				.setGoodRecords(CommonProtocols.GoodRecord.newBuilder().setGoodsID(goodsId).setAmount(amount)).build(), GameProtocolsForClient.GC_BuyGoodsRes.parser());
	}

	@Test
	void goodsAreListedAndBoughtUpToTheirLimit() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.GC_QueryGoodsListRes list = client.call(196669, GameProtocolsForClient.CG_QueryGoodsListReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QueryGoodsListRes.parser());
			assertEquals(1245246, list.getResult());
			assertEquals(1, list.getGoods(0).getGoodsID());
			// Good 1 starts with 10 purchases left, and each unit bought counts against that
			// limit.
			assertEquals(10, list.getGoods(0).getRemainBuyCount());

			GameProtocolsForClient.GC_BuyGoodsRes bought = buyGoods(client, 1, 3);
			assertEquals(1245248, bought.getResult());
			assertEquals(7, bought.getGood().getRemainBuyCount());
			CommonProtocols.Player player = client.player();
			// Three units raise item 117440513 from 5 to 8 and lower real money from 100 to 70, 10
			// per unit.
			assertEquals(8, consumable(player, 117440513));
			assertEquals(70, player.getRealMoney());

			// 7 left of the limit of 10
			assertEquals(10682432, buyGoods(client, 1, 8).getResult());
			// The refused buy of 8 leaves the item count at 8, so nothing was given.
			assertEquals(8, consumable(client.player(), 117440513));
		}
	}

	@Test
	void specialGoodsTakeAllTheirCosts() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.GC_BuySpecialGoodsRes bought = client.call(196841, GameProtocolsForClient.CG_BuySpecialGoodsReq.newBuilder().setCallback(1).setGoodId(1).build(),
					GameProtocolsForClient.GC_BuySpecialGoodsRes.parser());
			assertEquals(1245418, bought.getResult());
			// Special good 1 takes two costs together: from the start, real money goes from 100 to
			// 90 and game money from 10000 to 9900, while the item goes from 5 to 8.
			assertEquals(2, bought.getCostAndRewardAndSync().getCostsCount());
			CommonProtocols.Player player = client.player();
			assertEquals(8, consumable(player, 117440513));
			assertEquals(90, player.getRealMoney());
			assertEquals(9900, player.getGameMoney());

			assertEquals(5439722, client.call(196841, GameProtocolsForClient.CG_BuySpecialGoodsReq.newBuilder().setCallback(1).setGoodId(2).build(),
					GameProtocolsForClient.GC_BuySpecialGoodsRes.parser()).getResult());
		}
	}

	@Test
	void boughtBoxesAreUsedAtOnceOrLater() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// good 3: two boxes 117440514 for 5 real money, each box gives 100 game money
			GameProtocolsForClient.GC_BuyAndUseRes used = client.call(196730, GameProtocolsForClient.CG_BuyAndUseReq.newBuilder().setCallback(1).setGoodsId(3).build(),
					GameProtocolsForClient.GC_BuyAndUseRes.parser());
			assertEquals(1245307, used.getResult());
			CommonProtocols.Player player = client.player();
			// Both boxes open at once, 10000 plus 2 times 100 gives 10200, and no box stays with
			// the player.
			assertEquals(10200, player.getGameMoney());
			assertEquals(0, consumable(player, 117440514));

			// Buying good 3 the normal way keeps both boxes; consuming them adds another 200, and
			// the two purchases of good 3 leave real money at 100 - 5 - 5 = 90.
			assertEquals(1245248, buyGoods(client, 3, 1).getResult());
			assertEquals(2, consumable(client.player(), 117440514));
			GameProtocolsForClient.GC_ConsumeItemRes consumed = client.call(196732, GameProtocolsForClient.CG_ConsumeItemReq.newBuilder().setCallback(1)
					.setItemID(117440514).setAmount(2).build(), GameProtocolsForClient.GC_ConsumeItemRes.parser());
			assertEquals(1245309, consumed.getResult());
			player = client.player();
			assertEquals(10400, player.getGameMoney());
			assertEquals(0, consumable(player, 117440514));
			assertEquals(90, player.getRealMoney());

			// good 1 gives item 117440513, of a type that is not used: neither bought and used
			// nor consumed
			assertEquals(20119675, client.call(196730, GameProtocolsForClient.CG_BuyAndUseReq.newBuilder().setCallback(1).setGoodsId(1).build(),
					GameProtocolsForClient.GC_BuyAndUseRes.parser()).getResult());
			assertEquals(6488189, client.call(196732, GameProtocolsForClient.CG_ConsumeItemReq.newBuilder().setCallback(1).setItemID(117440513).setAmount(1).build(),
					GameProtocolsForClient.GC_ConsumeItemRes.parser()).getResult());
			// Both refused requests leave item 117440513 at its starting 5.
			assertEquals(5, consumable(client.player(), 117440513));
		}
	}

	@Test
	void mysteryShopSellsOnceAndRefreshesUpToTheVipLimit() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.GC_MysteryShopQueryRes shop = client.call(196673, GameProtocolsForClient.CG_MysteryShopQueryReq.newBuilder().setCallback(1).setShopType(1).build(),
					GameProtocolsForClient.GC_MysteryShopQueryRes.parser());
			assertEquals(1245250, shop.getResult());
			// Buys the first listed good by its id and index; the same request is reused for the
			// repeat buy, and an index equal to the goods count, one past the last, is refused.
			CommonProtocols.MysteryGoodInfo good = shop.getShopInfo().getGoods(0);
			GameProtocolsForClient.CG_MysteryShopBuyReq buy = GameProtocolsForClient.CG_MysteryShopBuyReq.newBuilder().setCallback(1).setShopType(1)
					.setGoodsId(good.getGoodsId()).setGoodsIndex(good.getGoodsIndex()).build();
			GameProtocolsForClient.GC_MysteryShopBuyRes bought = client.call(196677, buy, GameProtocolsForClient.GC_MysteryShopBuyRes.parser());
			assertEquals(1245254, bought.getResult());
			assertTrue(bought.getGoodsInfo().getBuyOrNot());
			assertEquals(7536710, client.call(196677, buy, GameProtocolsForClient.GC_MysteryShopBuyRes.parser()).getResult());
			assertEquals(4390982, client.call(196677, buy.toBuilder().setGoodsIndex(shop.getShopInfo().getGoodsCount()).build(), GameProtocolsForClient.GC_MysteryShopBuyRes.parser()).getResult());
			CommonProtocols.Player player = client.player();
			// The one purchase raised item 117440513 from 5 to 6 and took 100 game money, from
			// 10000 to 9900.
			assertEquals(6, consumable(player, 117440513));
			assertEquals(9900, player.getGameMoney());

			// VIP 0 refreshes twice a day (limit type 10)
			GameProtocolsForClient.CG_MysteryShopRefreshReq refresh = GameProtocolsForClient.CG_MysteryShopRefreshReq.newBuilder().setCallback(1).setShopType(1)
					.setRefreshId(1).build();
			GameProtocolsForClient.GC_MysteryShopRefreshRes refreshed = client.call(196675, refresh, GameProtocolsForClient.GC_MysteryShopRefreshRes.parser());
			assertEquals(1245252, refreshed.getResult());
			// A refresh restocks the first good, so it shows as not bought again.
			assertFalse(refreshed.getShopInfo().getGoods(0).getBuyOrNot());
			assertEquals(1245252, client.call(196675, refresh, GameProtocolsForClient.GC_MysteryShopRefreshRes.parser()).getResult());
			// The third refresh passes the limit of two and is refused; the two refreshes that
			// went through took real money from 100 to 80, 10 each.
			assertEquals(6488132, client.call(196675, refresh, GameProtocolsForClient.GC_MysteryShopRefreshRes.parser()).getResult());
			assertEquals(80, client.player().getRealMoney());
		}
	}

	@Test
	void mysteryerSellsItsGoodsWhileItsActivityRuns() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.GC_QueryMysteryerRes goods = client.call(196894, GameProtocolsForClient.CG_QueryMysteryerReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QueryMysteryerRes.parser());
			assertEquals(1245471, goods.getResult());
			assertEquals(1, goods.getGoodsCount());

			// The request is reused for the repeat buy, which is refused.
			GameProtocolsForClient.CG_BuyMysteryerReq buy = GameProtocolsForClient.CG_BuyMysteryerReq.newBuilder().setCallback(1).setGoodId(1).setPlace(0).build();
			GameProtocolsForClient.GC_BuyMysteryerRes bought = client.call(196898, buy, GameProtocolsForClient.GC_BuyMysteryerRes.parser());
			assertEquals(1245475, bought.getResult());
			assertTrue(bought.getGoods().getBuyOrNot());
			assertEquals(7536931, client.call(196898, buy, GameProtocolsForClient.GC_BuyMysteryerRes.parser()).getResult());
			CommonProtocols.Player player = client.player();
			assertEquals(6, consumable(player, 117440513));
			// As in the mystery shop, one buy raises item 117440513 from 5 to 6 and takes 100 game
			// money.
			assertEquals(9900, player.getGameMoney());

			GameProtocolsForClient.GC_RefreshMysteryerRes refreshed = client.call(196896, GameProtocolsForClient.CG_RefreshMysteryerReq.newBuilder().setCallback(1).setType(1).build(),
					GameProtocolsForClient.GC_RefreshMysteryerRes.parser());
			assertEquals(1245473, refreshed.getResult());
			assertEquals(1, refreshed.getGoodsCount());
			assertFalse(refreshed.getGoods(0).getBuyOrNot());
			// The type 1 refresh took 10 real money, from 100 to 90; the type 2 refresh below is
			// not checked for a cost.
			assertEquals(90, client.player().getRealMoney());
			// the refresh of type 2 draws its goods too
			assertEquals(1, client.call(196896, GameProtocolsForClient.CG_RefreshMysteryerReq.newBuilder().setCallback(1).setType(2).build(),
					GameProtocolsForClient.GC_RefreshMysteryerRes.parser()).getGoodsCount());
			// A type 3 refresh is refused, unlike types 1 and 2.
			assertEquals(6488353, client.call(196896, GameProtocolsForClient.CG_RefreshMysteryerReq.newBuilder().setCallback(1).setType(3).build(),
					GameProtocolsForClient.GC_RefreshMysteryerRes.parser()).getResult());
		}
	}

	@Test
	void gmPurchaseGivesRealMoneyWhileTheClientPurchaseStaysOff() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// 6 RMB buy apple good 1: 60 real money, doubled on its first purchase
			String purchase = "Cmd_Simulated_Purchase&AREA=1&DEVICE=0&RMB=6&PLAYERID=" + client.playerId;
			assertTrue(gm(purchase).toString().contains("SUCCESS"));
			// Awaiting the 196800 message right after each GM call pairs each real-money delta
			// with its own purchase.
			assertEquals(120, client.await(196800, GameProtocolsForClient.GC_ApplePurchaseRes.parser()).getRealMoneyDelta());
			assertTrue(gm(purchase).toString().contains("SUCCESS"));
			assertEquals(60, client.await(196800, GameProtocolsForClient.GC_ApplePurchaseRes.parser()).getRealMoneyDelta());
			CommonProtocols.Player player = client.player();
			// Real money is 100 + 120 + 60 = 280, and the recorded RMB total is 6 + 6 = 12.
			assertEquals(280, player.getRealMoney());
			assertEquals(12, player.getTotalCostRMB());

			// normal_purchase is off in the shipped BaseInfoConfig row
			assertEquals(6488256, client.call(196799, GameProtocolsForClient.CG_ApplePurchaseReq.newBuilder().setCallback(3).setCommodityID(1).build(),
					GameProtocolsForClient.GC_ApplePurchaseRes.parser()).getResult());
			// The refused client purchase leaves real money at 280.
			assertEquals(280, client.player().getRealMoney());
		}
	}
}
