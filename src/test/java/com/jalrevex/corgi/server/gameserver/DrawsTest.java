/*
 * Drives tavern query and draw, seven-eleven gift query, number turn and number convert requests
 * through a PlayerClient against the started suite. It checks the reply codes, the player's
 * resulting money and avatars, and the first-three-day mail rows read straight from MySQL. Each
 * test makes a new player, so free draws, first money buy, mails and the gift numbers all start
 * fresh. The helpers wrap the request ids and builders, and mails decodes the stored reward bytes.
 */
package com.jalrevex.corgi.server.gameserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tavern draws and their first-three-day mails, and the 7-11 gift numbers, on the suite stack with
 * the data of config/client (tavern 1: free draw every 24 h, single draw 10 and ten draw 80 real
 * money; the first-three-day activities 1 and 2 run).
 */
class DrawsTest
{
	/**
	 * Runs once before any test of the class, because every call needs the suite's servers and
	 * database.
	 */
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/**
	 * Always draws at tavern 1. As the tests use it, type 1 is the single draw (free while a free
	 * count is left) and type 2 the ten draw.
	 */
	static GameProtocolsForClient.GC_TavernBuyRes draw(PlayerClient client, int tavernType) throws Exception
	{
		return client.call(196679, GameProtocolsForClient.CG_TavernBuyReq.newBuilder().setCallback(1).setTavernId(1).setTavernType(tavernType).build(),
				GameProtocolsForClient.GC_TavernBuyRes.parser());
	}

	static GameProtocolsForClient.GC_TavernQueryRes query(PlayerClient client) throws Exception
	{
		return client.call(196681, GameProtocolsForClient.CG_TavernQueryReq.newBuilder().setCallback(1).build(), GameProtocolsForClient.GC_TavernQueryRes.parser());
	}

	// the rewards of the player's first-three-day mails of the tavern type
	static List<CommonProtocols.Reward> mails(int playerId, int tavernType) throws Exception
	{
		List<CommonProtocols.Reward> rewards = new ArrayList<CommonProtocols.Reward>();
		// Opens its own connection for each call. Rows match on receiver and on a description
		// built from the type, for example FirstThreeDayTavern2 for ten draws.
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", "");
				PreparedStatement select = db.prepareStatement("select reward from email_player where receiver_id = ? and description = ?"))
		{
			select.setInt(1, playerId);
			select.setString(2, "FirstThreeDayTavern" + tavernType);
			ResultSet rows = select.executeQuery();
			// Each reward column holds a serialized CommonProtocols.Reward, which is parsed back
			// as it is. With no rows the list comes back empty.
			while (rows.next())
				rewards.add(CommonProtocols.Reward.parseFrom(rows.getBytes(1)));
		}
		return rewards;
	}

	@Test
	void tavernDrawsFreeSingleAndTen() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			CommonProtocols.TavernInfo tavern = query(client).getInfos(0);
			// A new player starts with one free draw and with the first money buy still pending.
			assertEquals(1, tavern.getLeftFreeCount());
			assertTrue(tavern.getIsFirstMoneyBuy());

			GameProtocolsForClient.GC_TavernBuyRes free = draw(client, 1);
			assertEquals(1245256, free.getResult());
			// The free draw costs nothing and uses up the free count, so the next type-1 draw is
			// the paid single.
			assertEquals(0, free.getCostAndRewardAndSync().getCostsCount());
			assertEquals(0, free.getTavernInfo().getLeftFreeCount());
			GameProtocolsForClient.GC_TavernBuyRes single = draw(client, 1);
			assertEquals(1245256, single.getResult());
			// The paid single costs 10 real money and clears the first-money-buy flag.
			assertEquals(10, single.getCostAndRewardAndSync().getCosts(0).getCount());
			assertFalse(single.getTavernInfo().getIsFirstMoneyBuy());
			GameProtocolsForClient.GC_TavernBuyRes ten = draw(client, 2);
			assertEquals(1245256, ten.getResult());
			assertEquals(10, ten.getCostAndRewardAndSync().getViewFixReward().getAvatarsCount());
			assertTrue(ten.getTavernInfo().getAlreadyTenTavern());

			CommonProtocols.Player player = client.player();
			// 13 avatars is one starting card plus 1 + 1 + 10 drawn. Real money started at 100 and
			// 10 and 80 were spent, leaving 10.
			assertEquals(13, player.getAvatarsCount());
			assertEquals(10, player.getRealMoney());
			assertEquals(10000 + 10 + 10 + 100, player.getGameMoney());
			// the first ten draw of a first-three-day period mails its cards once more
			assertEquals(10, mails(client.playerId, 2).get(0).getAvatarsCount());

			// A second ten draw needs 80 with only 10 left, so it is refused, reports 80 as the
			// missing cost and leaves the avatars at 13.
			GameProtocolsForClient.GC_TavernBuyRes poor = draw(client, 2);
			assertEquals(6488136, poor.getResult());
			assertEquals(80, poor.getCostAndRewardAndSync().getNotEnoughCost().getCount());
			assertEquals(13, client.player().getAvatarsCount());
		}
	}

	@Test
	void firstNewCardOfThePeriodComesOnceMoreByMail() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// the starting cards of a new player are no collected cards
			assertEquals(0, mails(client.playerId, 1).size());
			query(client);
			// the free draw's card 50331650 is new to the player
			assertEquals(1245256, draw(client, 1).getResult());
			// The free draw leaves exactly one type-1 mail, carrying the new card.
			List<CommonProtocols.Reward> mails = mails(client.playerId, 1);
			assertEquals(1, mails.size());
			assertEquals(50331650, mails.get(0).getAvatars(0).getResourceId());

			// the paid single draw of the same period sends no second mail
			assertEquals(1245256, draw(client, 1).getResult());
			assertEquals(1, mails(client.playerId, 1).size());
		}
	}

	@Test
	void sevenElevenNumbersTurnInOrderAndConvertOnce() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// Built from the player id, so every new player sends a device id of its own.
			String device = "d17-" + client.playerId;
			// Sent without a device id, the query is answered with a code other than the one
			// expected once the id is set.
			assertEquals(4391385, client.call(197080, GameProtocolsForClient.CG_QuerySevenElevenGiftReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QuerySevenElevenGiftRes.parser()).getResult());
			GameProtocolsForClient.GC_QuerySevenElevenGiftRes gift = client.call(197080,
					GameProtocolsForClient.CG_QuerySevenElevenGiftReq.newBuilder().setCallback(1).setDeviceId(device).build(), GameProtocolsForClient.GC_QuerySevenElevenGiftRes.parser());
			assertEquals(1245657, gift.getResult());
			// Unit position -1 means no digit has been turned yet.
			assertEquals(-1, gift.getUnitPos());
			assertTrue(gift.getCanSevenElevenConvert());

			// the unit turns first, then the decade; the hundred needs level 5
			assertEquals(9634267, turn(client, 2, device).getResult());
			GameProtocolsForClient.GC_TurnNumberRes unit = turn(client, 1, device);
			assertEquals(1245659, unit.getResult());
			assertEquals(1, unit.getNumber());
			assertEquals(1245659, turn(client, 2, device).getResult());
			assertEquals(7537115, turn(client, 3, device).getResult());

			// number 1 converts to 20 real money, once
			GameProtocolsForClient.CG_NumberConvertReq convert = GameProtocolsForClient.CG_NumberConvertReq.newBuilder().setCallback(1).setConvertType(1).build();
			GameProtocolsForClient.GC_NumberConvertRes converted = client.call(197084, convert, GameProtocolsForClient.GC_NumberConvertRes.parser());
			assertEquals(1245661, converted.getResult());
			assertEquals(20, converted.getSevenElevenGift().getReward().getConsumables(0).getAmount());
			// 100 starting real money plus the 20 converted gives 120.
			assertEquals(120, client.player().getRealMoney());
			// The second convert is refused and real money stays at 120.
			assertEquals(7537117, client.call(197084, convert, GameProtocolsForClient.GC_NumberConvertRes.parser()).getResult());
			assertEquals(120, client.player().getRealMoney());
		}
	}

	/**
	 * Turns the digit at the given position for the given device id.
	 */
	static GameProtocolsForClient.GC_TurnNumberRes turn(PlayerClient client, int position, String device) throws Exception
	{
		return client.call(197082, GameProtocolsForClient.CG_TurnNumberReq.newBuilder().setCallback(1).setPosition(position).setDeviceId(device).build(),
				GameProtocolsForClient.GC_TurnNumberRes.parser());
	}
}
