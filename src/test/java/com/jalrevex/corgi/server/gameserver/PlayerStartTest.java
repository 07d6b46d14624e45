/*
 * Drives a new player's first requests against the suite stack started by GameSuite.start, with
 * one fresh PlayerClient per test that try-with-resources closes. Each test sends requests through
 * small static helpers, each of which builds one request with a fixed callback number and returns
 * the parsed reply without asserting on it. The test then checks the result code and reads the
 * player back with client.player() to see what changed. PositionAndPartnerTest reuses
 * tutorialAvatar to set up players whose tutorial avatar is placed.
 */
package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.GameSuite.gm;
import static com.jalrevex.corgi.server.gameserver.PlayerClient.newPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A new player's first steps: random names, the tutorial's avatar and name, tutorial completion, the
 * novice fight, renaming, selling and feedback.
 */
class PlayerStartTest
{
	@BeforeAll
	static void startSuite() throws Exception
	{
		// Called before any test here so the suite stack is up before newPlayer connects; the
		// other test classes make the same call in their own @BeforeAll.
		GameSuite.start();
	}

	/**
	 * Runs tutorial step 1, which grants PositionAndPartnerTest.TUTORIAL_AVATAR and sets the
	 * player's name in one request; the caller checks the result code and the reward.
	 */
	static GameProtocolsForClient.GC_GetTutorialAvatarAndSetPlayerNameRes tutorialAvatar(PlayerClient client, String name) throws Exception
	{
		return client.call(196747, GameProtocolsForClient.CG_GetTutorialAvatarAndSetPlayerNameReq.newBuilder().setCallback(1).setTutorialId(1)
				.setResourceId(PositionAndPartnerTest.TUTORIAL_AVATAR).setPlayerName(name).build(), GameProtocolsForClient.GC_GetTutorialAvatarAndSetPlayerNameRes.parser());
	}

	@Test
	void randomNamesAndTheTutorialsAvatarAndName() throws Exception
	{
		// A fresh player per test keeps the name, avatar and tutorial checks independent of the
		// other tests.
		try (PlayerClient client = newPlayer())
		{
			GameProtocolsForClient.GC_FetchRandomPlayerNamesRes names = client.call(196734, GameProtocolsForClient.CG_FetchRandomPlayerNamesReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_FetchRandomPlayerNamesRes.parser());
			assertEquals(1245311, names.getResult());
			assertTrue(names.getPlayerNamesCount() > 0);

			// Appending the player id gives each player its own name, e.g. id 42 gives "t42".
			String name = "t" + client.playerId;
			GameProtocolsForClient.GC_GetTutorialAvatarAndSetPlayerNameRes res = tutorialAvatar(client, name);
			assertEquals(1245324, res.getResult());
			assertEquals(PositionAndPartnerTest.TUTORIAL_AVATAR, res.getCostAndRewardAndSync().getReward().getAvatars(0).getResourceId());
			CommonProtocols.Player player = client.player();
			assertEquals(name, player.getName());
			// Two avatars: the starting free avatar plus the tutorial avatar just granted, as the
			// reward's first avatar shows.
			assertEquals(2, player.getAvatarsCount());
			assertFalse(player.getUnDoneTutorialIdsList().contains(1));
			// the step is done: no second avatar
			assertEquals(3342476, tutorialAvatar(client, name + "x").getResult());
		}
	}

	@Test
	void completeTutorial() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			// The undone list is read after completion, so it shows the server's state once
			// tutorial 2 is done.
			assertEquals(1245326, completeTutorial(client, 2).getResult());
			assertFalse(client.player().getUnDoneTutorialIdsList().contains(2));
			// Id 99 is checked only for its different result code; nothing is asserted about the
			// player after it.
			assertEquals(3342478, completeTutorial(client, 99).getResult());
		}
	}

	static GameProtocolsForClient.GC_CompleteTutorialRes completeTutorial(PlayerClient client, int tutorialId) throws Exception
	{
		return client.call(196749, GameProtocolsForClient.CG_CompleteTutorialReq.newBuilder().setCallback(2).setTutorialId(tutorialId).build(),
				GameProtocolsForClient.GC_CompleteTutorialRes.parser());
	}

	@Test
	void noviceFightRunsThroughTheBattleEngine() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			GameProtocolsForClient.GC_NoviceCombatRes fight = client.call(196751, GameProtocolsForClient.CG_NoviceCombatReq.newBuilder().setCallback(3).build(),
					GameProtocolsForClient.GC_NoviceCombatRes.parser());
			assertEquals(1245328, fight.getResult());
			// The fight result carries one battle record, and that record holds two team records.
			assertEquals(1, fight.getCombatResultAndReward().getBattleRecordsCount());
			assertEquals(2, fight.getCombatResultAndReward().getBattleRecords(0).getTeamRecordsCount());
		}
	}

	@Test
	void renameCostsTheConfiguredRealMoney() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			// The tutorial step runs first so the player has a name and avatar before renaming;
			// asserting its result stops the test early if setup fails.
			assertEquals(1245324, tutorialAvatar(client, "n" + client.playerId).getResult());
			// The GM command adds 100 real money, and realMoney is read only after it, so the
			// later comparison isolates the rename's cost: a rename charging 100 leaves realMoney
			// - 100.
			assertEquals("Success", gm("Cmd_Get_Reward&AREA=1&REALMONEY=100&PLAYERID=" + client.playerId).getString("retMsg"));
			int realMoney = client.player().getRealMoney();
			String name = "r" + client.playerId;
			GameProtocolsForClient.GC_SetPlayerNameRes renamed = setName(client, name);
			assertEquals(1245313, renamed.getResult());
			CommonProtocols.Player player = client.player();
			assertEquals(name, player.getName());
			assertEquals(realMoney - 100, player.getRealMoney());
			// "a-name-too-long" has 15 characters and is refused; the name set just before stays
			// in place.
			assertEquals(10682497, setName(client, "a-name-too-long").getResult());
			// a name the SQL filter would change
			assertEquals(7536769, setName(client, "o'r" + client.playerId % 1000).getResult());
		}
	}

	static GameProtocolsForClient.GC_SetPlayerNameRes setName(PlayerClient client, String name) throws Exception
	{
		return client.call(196736, GameProtocolsForClient.CG_SetPlayerNameReq.newBuilder().setCallback(4).setPlayerName(name).build(),
				GameProtocolsForClient.GC_SetPlayerNameRes.parser());
	}

	@Test
	void sellFreeAvatarsForTheirSellRewards() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			// Placing the tutorial avatar and then granting a second FREE_AVATAR by GM command
			// gives the player three avatars.
			assertEquals(1245324, tutorialAvatar(client, "s" + client.playerId).getResult());
			assertEquals("Success", gm("Cmd_Get_Reward&AREA=1&AVATAR=50331649&AMOUNT=1&PLAYERID=" + client.playerId).getString("retMsg"));
			CommonProtocols.Player player = client.player();
			List<CommonProtocols.Cost> free = new ArrayList<>();
			String placed = null;
			// Each FREE_AVATAR becomes a Cost of count 1 keyed by its guid, and any other avatar
			// is kept as the placed guid; here the only other avatar is the tutorial one.
			for (CommonProtocols.Avatar avatar : player.getAvatarsList())
			{
				if (avatar.getResourceId() == PositionAndPartnerTest.FREE_AVATAR)
					free.add(CommonProtocols.Cost.newBuilder().setId(avatar.getResourceId()).setCount(1).setGuid(avatar.getGuid()).build());
				else
					placed = avatar.getGuid();
			}
			// Two free copies: the starting one and the one the GM command granted.
			assertEquals(2, free.size());
			// the tutorial's avatar stands in a position
			assertEquals(3342396, sell(client, List.of(CommonProtocols.Cost.newBuilder().setId(PositionAndPartnerTest.TUTORIAL_AVATAR).setCount(1).setGuid(placed).build())).getResult());

			// Selling both free copies in one request leaves one avatar, which also shows that the
			// refused sale before removed nothing.
			GameProtocolsForClient.GC_SellItemRes sold = sell(client, free);
			assertEquals(1245244, sold.getResult());
			CommonProtocols.Player after = client.player();
			assertEquals(1, after.getAvatarsCount());
			// The check is a lower bound against the snapshot taken before the sale, so any larger
			// total reward also passes.
			assertTrue(after.getGameMoney() >= player.getGameMoney() + 200);
		}
	}

	static GameProtocolsForClient.GC_SellItemRes sell(PlayerClient client, List<CommonProtocols.Cost> items) throws Exception
	{
		return client.call(196667, GameProtocolsForClient.CG_SellItemReq.newBuilder().setCallback(5).addAllItems(items).build(), GameProtocolsForClient.GC_SellItemRes.parser());
	}

	@Test
	void feedbackIsStoredFilteredAndListed() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			// stored without the characters the SQL filter takes out; the limit counts what is left
			String longest = "'".repeat(100) + "x".repeat(200);
			// The Java literal "it's a\\b" sends it's a\b; with the quote and backslash taken out,
			// it is listed as "its ab".
			assertEquals(1245264, feedback(client, "it's a\\b").getResult());
			// 300 characters are sent, but only the 200 x remain once the quotes are taken out,
			// and that is accepted; one more y leaves 201 and is refused.
			assertEquals(1245264, feedback(client, longest).getResult());
			assertEquals(2293840, feedback(client, longest + "y").getResult());

			List<String> contents = new ArrayList<>();
			// Polls every 200 ms for up to 10 s until two entries come back, so feedback that is
			// listed later than its reply still counts; the list is rebuilt on each pass.
			for (long end = System.currentTimeMillis() + 10000; contents.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(200))
			{
				contents.clear();
				GameProtocolsForClient.GC_SettingQueryFeedbackRes list = client.call(196689, GameProtocolsForClient.CG_SettingQueryFeedbackReq.newBuilder().setCallback(7).build(),
						GameProtocolsForClient.GC_SettingQueryFeedbackRes.parser());
				assertEquals(1245266, list.getResult());
				for (CommonProtocols.Feedback feedback : list.getFeedbacksList())
					contents.add(feedback.getContent());
			}
			// The later submission is listed first, and the refused one is absent.
			assertEquals(List.of("x".repeat(200), "its ab"), contents);
		}
	}

	static GameProtocolsForClient.GC_SettingFeedbackRes feedback(PlayerClient client, String text) throws Exception
	{
		return client.call(196687, GameProtocolsForClient.CG_SettingFeedbackReq.newBuilder().setCallback(6).setType(1).setStrInfo(text).build(),
				GameProtocolsForClient.GC_SettingFeedbackRes.parser());
	}
}
