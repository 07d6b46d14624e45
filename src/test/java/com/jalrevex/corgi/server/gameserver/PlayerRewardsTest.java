/*
 * Checks the player reward features with fresh players from PlayerClient.newPlayer. Each test
 * reads a baseline through client.player, picks a reward by request and checks the money change,
 * then repeats or widens the request to see it refused. Where a test needs a state a new player
 * lacks, a higher level or a bought month card, it sets it first with a GM command through gm,
 * whose answer is checked for success. The static helpers build each reward request and parse its
 * reply through client.call.
 */
package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.GameSuite.gm;
import static com.jalrevex.corgi.server.gameserver.PlayerClient.newPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sign-in, level rewards, level-up reward, start-server reward and month cards (config/client data:
 * reward sets 1501/1502, activity 1501), through the game client and the GM port.
 */
class PlayerRewardsTest
{
	/**
	 * Runs once before this class's tests, so every test finds the stack started by
	 * GameSuite.start.
	 */
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	@Test
	void dailySignInRewardsOnceADay() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			// Baseline read after login, so the check below isolates the sign-in reward.
			int money = client.player().getGameMoney();
			GameProtocolsForClient.GC_SignInRes signed = client.call(196685, GameProtocolsForClient.CG_SignInReq.newBuilder().setCallback(1).setSignType(0).build(),
					GameProtocolsForClient.GC_SignInRes.parser());
			assertEquals(1245262, signed.getResult());
			assertEquals(1, signed.getSignData().getSignCount());
			assertEquals(money + 100, client.player().getGameMoney());

			// signed today already: nothing more
			GameProtocolsForClient.GC_SignInRes again = client.call(196685, GameProtocolsForClient.CG_SignInReq.newBuilder().setCallback(2).setSignType(0).build(),
					GameProtocolsForClient.GC_SignInRes.parser());
			// A second sign-in the same day is refused, gives no consumables, and leaves count and
			// money unchanged.
			assertEquals(7536718, again.getResult());
			assertEquals(0, again.getReward().getConsumablesCount());
			assertEquals(1, client.player().getSignData().getSignCount());
			assertEquals(money + 100, client.player().getGameMoney());
		}
	}

	@Test
	void levelRewardsAreListedAndTakenOnceWhenTheLevelIsReached() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			GameProtocolsForClient.GC_QueryLevelRewardRes list = client.call(196805, GameProtocolsForClient.CG_QueryLevelRewardReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QueryLevelRewardRes.parser());
			assertEquals(1245382, list.getResult());
			// A new player sees both level rewards, reward 1 in state 1 and reward 2 in state 2.
			assertEquals(2, list.getLevelRewardsCount());
			assertEquals(1, list.getLevelRewards(0).getState());
			assertEquals(2, list.getLevelRewards(1).getState());

			// Snapshot before and after, so the +100 game money and +5 real money are measured
			// exactly.
			CommonProtocols.Player before = client.player();
			assertEquals(1245380, levelReward(client, 1).getResult());
			CommonProtocols.Player after = client.player();
			assertEquals(before.getGameMoney() + 100, after.getGameMoney());
			assertEquals(before.getRealMoney() + 5, after.getRealMoney());
			// Taking reward 1 again is refused.
			assertEquals(8585412, levelReward(client, 1).getResult());
			// level 5 not reached
			assertEquals(7536836, levelReward(client, 2).getResult());
		}
	}

	static GameProtocolsForClient.GC_LevelRewardGetRewardRes levelReward(PlayerClient client, int id) throws Exception
	{
		return client.call(196803, GameProtocolsForClient.CG_LevelRewardGetRewardReq.newBuilder().setCallback(2).setLevelRewardId(id).build(),
				GameProtocolsForClient.GC_LevelRewardGetRewardRes.parser());
	}

	@Test
	void levelUpRewardUpToThePlayersLevel() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			// The GM sets level 2 first, since a new player has no level-up reward to pick.
			assertEquals("Success", gm("Cmd_Set_Level&AREA=1&LEVEL=2&PLAYERID=" + client.playerId).getString("retMsg"));
			int money = client.player().getGameMoney();
			GameProtocolsForClient.GC_GetLevelUpRewardRes up = levelUp(client, 2);
			assertEquals(1245294, up.getResult());
			assertEquals(2, up.getCurPickedLevel());
			assertEquals(money + 100, client.player().getGameMoney());
			// Level 3 lies above the player's level 2 and is refused.
			assertEquals(5439598, levelUp(client, 3).getResult());
		}
	}

	static GameProtocolsForClient.GC_GetLevelUpRewardRes levelUp(PlayerClient client, int level) throws Exception
	{
		return client.call(196717, GameProtocolsForClient.CG_GetLevelUpRewardReq.newBuilder().setCallback(3).setWantPickLevel(level).build(),
				GameProtocolsForClient.GC_GetLevelUpRewardRes.parser());
	}

	@Test
	void startServerRewardOfTheFirstDay() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			CommonProtocols.Player before = client.player();
			// A new player is on day 1 of the start-server reward.
			assertEquals(1, before.getStartServerRewardInfo().getDayCont());
			assertEquals(1245346, startServerReward(client, 1).getResult());
			CommonProtocols.Player after = client.player();
			assertEquals(before.getGameMoney() + 100, after.getGameMoney());
			assertEquals(before.getRealMoney() + 10, after.getRealMoney());
			// Picking day 1 again is refused.
			assertEquals(3342498, startServerReward(client, 1).getResult());
			// the second day's reward waits for the second day
			assertEquals(5439650, startServerReward(client, 2).getResult());
		}
	}

	static GameProtocolsForClient.GC_PickStartServerRewardRes startServerReward(PlayerClient client, int id) throws Exception
	{
		return client.call(196769, GameProtocolsForClient.CG_PickStartServerRewardReq.newBuilder().setCallback(4).setPickId(id).build(),
				GameProtocolsForClient.GC_PickStartServerRewardRes.parser());
	}

	@Test
	void monthCardFromTheGmToolGivesItsBuyAndDailyRewards() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			GameProtocolsForClient.GC_MonthCardQueryRes query = client.call(196815, GameProtocolsForClient.CG_MonthCardQueryReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_MonthCardQueryRes.parser());
			assertEquals(1245392, query.getResult());
			// Before buying, card 1 has 0 days left and its buy reward (type 2) is refused.
			assertEquals(0, query.getInfo(0).getRemainDates());
			// not bought: no buy reward
			assertEquals(10682578, pickMonthCard(client, 2).getResult());

			// The GM adds card 1, after which both the buy reward and the daily reward can be
			// picked.
			assertEquals("Success", gm("Cmd_Add_MonthCard&AREA=1&CARDID=1&PLAYERID=" + client.playerId).getString("retMsg"));
			int money = client.player().getGameMoney();
			GameProtocolsForClient.GC_MonthCardPickRewardRes buy = pickMonthCard(client, 2);
			assertEquals(1245394, buy.getResult());
			assertEquals(2, buy.getFixReward().getConsumablesCount());
			GameProtocolsForClient.GC_MonthCardPickRewardRes daily = pickMonthCard(client, 3);
			assertEquals(1245394, daily.getResult());
			// Taking the daily reward uses a day: 29 left.
			assertEquals(29, daily.getInfo(0).getRemainDates());
			// The buy and daily rewards together add 150 game money.
			assertEquals(money + 150, client.player().getGameMoney());
			// 29 days left + 30 more pass the limit of 45
			assertEquals(1, gm("Cmd_Add_MonthCard&AREA=1&CARDID=1&PLAYERID=" + client.playerId).getInt("retCode"));
		}
	}

	/**
	 * Always asks for card 1; rewardType picks the buy reward (2) or the daily one (3).
	 */
	static GameProtocolsForClient.GC_MonthCardPickRewardRes pickMonthCard(PlayerClient client, int rewardType) throws Exception
	{
		return client.call(196817, GameProtocolsForClient.CG_MonthCardPickRewardReq.newBuilder().setCallback(2).setMonthCardId(1).setRewardType(rewardType).build(),
				GameProtocolsForClient.GC_MonthCardPickRewardRes.parser());
	}
}
