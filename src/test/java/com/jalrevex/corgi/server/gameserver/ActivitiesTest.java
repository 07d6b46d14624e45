/*
 * Exercises activity handlers on the running game suite, each test with a new player and its
 * client. The init reply must list the configured activities as active. The zentia requests run
 * one cycle of exchange, shop, server rewards, rank and flow message, and an exchange code rewards
 * an account once. The lucky-number counter is driven directly through its config, its manager and
 * its reset task. The zentia steps depend on their order, because each one changes the player's
 * zentia and money that later asserts read.
 */
package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.PlayerClient.consumable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ClientServerCommon.SevenElevenGiftConfig;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.Logic_SevenElevenGifts;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.GiftNunberCounter;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftMgr;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.counterresetTask.CounterTimerTask;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The activities of config/client/ActivityConfig.xml as their handlers run them, zentia, exchange
 * codes (batch 1 of the manager tables: code WELCOME) and the 7-11 counter reset, on the suite
 * stack.
 */
class ActivitiesTest
{
	@BeforeAll
	static void startSuite() throws Exception
	{
		// Started once for the class; each test makes its own player with PlayerClient.newPlayer
		// and closes it when its try block ends.
		GameSuite.start();
	}

	@Test
	void configuredActivitiesRunAndAreShownActive() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			Map<Integer, Boolean> active = new HashMap<Integer, Boolean>();
			// Maps each listed activity id to its active flag; an id missing from the list maps to
			// null and fails the check below with that id in the message.
			for (CommonProtocols.ActivityData activity : client.initInfo().getActivityDataList())
				active.put(activity.getActivityId(), activity.getIsActivate());
			// first three days (normal, ten), mysteryer, zentia, 7-11 gift, secret zone 2
			for (int activityId : new int[] { 1, 2, 1003, 1004, 1005, 1006 })
				assertEquals(Boolean.TRUE, active.get(activityId), "activity " + activityId);
		}
	}

	@Test
	void zentiaExchangesShopRewardsRankAndFlow() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.GC_QueryZentiaRes zentia = client.call(196912, GameProtocolsForClient.CG_QueryZentiaReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QueryZentiaRes.parser());
			assertEquals(1245489, zentia.getResult());
			assertEquals(2, zentia.getZentiaExchangesCount());
			GameProtocolsForClient.GC_RefreshZentiaRes refreshed = client.call(196916, GameProtocolsForClient.CG_RefreshZentiaReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_RefreshZentiaRes.parser());
			assertEquals(1245493, refreshed.getResult());

			// exchange 1 takes 100 game money for item 117440513 and 10 zentia
			CommonProtocols.ZentiaExchange exchange = refreshed.getZentiaExchanges(0).getExchangeId() == 1 ? refreshed.getZentiaExchanges(0) : refreshed.getZentiaExchanges(1);
			GameProtocolsForClient.CG_ExchangeZentiaItemReq exchangeReq = GameProtocolsForClient.CG_ExchangeZentiaItemReq.newBuilder().setCallback(1).setExchangeId(1)
					.setIndex(exchange.getIndex()).addCosts(CommonProtocols.Cost.newBuilder().setId(ShopsTest.GAME_MONEY).setCount(100)).build();
			assertEquals(1245491, client.call(196914, exchangeReq, GameProtocolsForClient.GC_ExchangeZentiaItemRes.parser()).getResult());
			// The same exchange request a second time gets a refusal code instead.
			assertEquals(12779827, client.call(196914, exchangeReq, GameProtocolsForClient.GC_ExchangeZentiaItemRes.parser()).getResult());
			CommonProtocols.Player player = client.player();
			assertEquals(10, player.getZentia());
			// 10000 + 10 - 100 = 9910, with 100 the exchange's price in game money.
			assertEquals(10000 + 10 - 100, player.getGameMoney());
			assertEquals(90, player.getRealMoney());

			// zentia good 1: 5 zentia for one item 117440513
			assertEquals(1, client.call(196918, GameProtocolsForClient.CG_QueryZentiaGoodReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QueryZentiaGoodRes.parser()).getZentiaGoodsCount());
			assertEquals(1245497, client.call(196920, GameProtocolsForClient.CG_BuyZentiaGoodReq.newBuilder().setCallback(1).setGoodsId(1).build(),
					GameProtocolsForClient.GC_BuyZentiaGoodRes.parser()).getResult());
			player = client.player();
			assertEquals(5, player.getZentia());
			assertEquals(7, consumable(player, 117440513));

			// server reward 1 asks 10 server and 10 own zentia, reward 2 1000 own zentia
			GameProtocolsForClient.GC_QueryServerZentiaRewardRes serverRewards = client.call(196922,
					GameProtocolsForClient.CG_QueryServerZentiaRewardReq.newBuilder().setCallback(1).build(), GameProtocolsForClient.GC_QueryServerZentiaRewardRes.parser());
			// Reward 1 is active once the server total reaches this player's 10.
			assertEquals(10, serverRewards.getTotalZentiaPoint());
			assertTrue(serverRewards.getZentiaServerRewards(0).getIsActived());
			// Claiming reward 1 is what adds the 50 game money checked below. Reward 2 is refused,
			// since 1000 own zentia is far above the player's.
			assertEquals(1245501, client.call(196924, GameProtocolsForClient.CG_GetServerZentiaRewardReq.newBuilder().setCallback(1).setRewardLevelId(1).build(),
					GameProtocolsForClient.GC_GetServerZentiaRewardRes.parser()).getResult());
			assertEquals(12779837, client.call(196924, GameProtocolsForClient.CG_GetServerZentiaRewardReq.newBuilder().setCallback(1).setRewardLevelId(2).build(),
					GameProtocolsForClient.GC_GetServerZentiaRewardRes.parser()).getResult());
			assertEquals(10000 + 10 - 100 + 50, client.player().getGameMoney());

			GameProtocolsForClient.GC_QueryZentiaRankRes rank = client.call(196926, GameProtocolsForClient.CG_QueryZentiaRankReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QueryZentiaRankRes.parser());
			assertEquals(1245503, rank.getResult());
			assertEquals(10, rank.getTotalZentiaPoint());
			assertTrue(rank.getZentiaRanks(0).getPlayerZentiaPoint() >= 10);
			// exchange 1 tells everybody
			String name = client.player().getName();
			GameProtocolsForClient.GC_QueryZentiaFlowMessageRes flow = client.call(196928,
					GameProtocolsForClient.CG_QueryZentiaFlowMessageReq.newBuilder().setCallback(1).build(), GameProtocolsForClient.GC_QueryZentiaFlowMessageRes.parser());
			// The message text is also the assertion message, so a mismatch shows what the flow
			// held.
			assertTrue(flow.getFlowMessages(0).contains(name), flow.getFlowMessages(0));
		}
	}

	@Test
	void exchangeCodeGivesItsRewardOncePerAccount() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.CG_ExchangeCodeReq welcome = GameProtocolsForClient.CG_ExchangeCodeReq.newBuilder().setCallback(1).setCode("WELCOME").build();
			GameProtocolsForClient.GC_ExchangeCodeRes used = client.call(196655, welcome, GameProtocolsForClient.GC_ExchangeCodeRes.parser());
			assertEquals(1245232, used.getResult());
			// Real money rises to 150 with this reward and is still 150 after the two refusals
			// below, so neither a second use nor an unknown code pays anything.
			assertEquals(50, used.getCostAndRewardAndSync().getReward().getConsumables(0).getAmount());
			assertEquals(150, client.player().getRealMoney());

			// A second use by the same account gets one refusal code and an unknown code gets
			// another.
			assertEquals(11730992, client.call(196655, welcome, GameProtocolsForClient.GC_ExchangeCodeRes.parser()).getResult());
			assertEquals(6488112, client.call(196655, GameProtocolsForClient.CG_ExchangeCodeReq.newBuilder().setCallback(1).setCode("NO-SUCH-CODE").build(),
					GameProtocolsForClient.GC_ExchangeCodeRes.parser()).getResult());
			assertEquals(150, client.player().getRealMoney());
		}
	}

	@Test
	void sevenElevenCountersResetOnlyAtAKnownActivityEnd() throws Exception
	{
		// every second draw of position 1 gives lucky number 7, once
		SevenElevenGiftConfig config = new SevenElevenGiftConfig();
		config.load(DocumentHelper.parseText("<SevenElevenGiftConfig><RewardCounters Position=\"1\" FunctionOpen=\"true\" ActiveTimes=\"1\" Interval=\"2\""
				+ " LuckyNumber=\"7\"/></SevenElevenGiftConfig>").getRootElement());
		GiftNunberCounter counter = SevenElevenGiftMgr.getInstance().getNumberCounter();
		// The counter comes from a shared manager, so it is reset first to keep earlier draws out
		// of this count.
		counter.resetCounter();
		// Draw 1 gives -1, meaning no lucky number, and draw 2 gives 7; with ActiveTimes 1 that
		// use is then spent.
		assertEquals(-1, counter.isLuckyCounter(config, 1));
		assertEquals(7, counter.isLuckyCounter(config, 1));

		// no activity end known: nothing is reset, the lucky number stays used
		CounterTimerTask unknownEnd = new CounterTimerTask(new Logic_SevenElevenGifts());
		// The task runs on its own thread; join waits up to 5 seconds for it to finish before the
		// counter is probed.
		unknownEnd.start();
		unknownEnd.join(5000);
		// Both draws give -1, although the second would have given 7 had the counter been reset.
		assertEquals(-1, counter.isLuckyCounter(config, 1));
		assertEquals(-1, counter.isLuckyCounter(config, 1));

		CounterTimerTask atEnd = new CounterTimerTask(new Logic_SevenElevenGifts());
		// An end 300 ms ahead lets the task reach it well inside the 5-second join. After the
		// reset the count starts over, so draw 1 gives -1 and draw 2 gives 7 again.
		atEnd.setEndTime(System.currentTimeMillis() + 300);
		atEnd.start();
		atEnd.join(5000);
		assertEquals(-1, counter.isLuckyCounter(config, 1));
		assertEquals(7, counter.isLuckyCounter(config, 1));
	}
}
