/*
 * Gives a new player fragments through a GM command, merges them into avatars and checks what the
 * illustration lists afterwards. It also runs one player through the Qin quiz, from the first
 * question to the continue reward and the rank. The static helpers each send one request with a
 * fixed callback and return the reply; rank also asserts its result code. Each test uses a new
 * player, so the counts it checks start from that player's initial state.
 */
package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.GameSuite.gm;
import static com.jalrevex.corgi.server.gameserver.PlayerClient.consumable;
import static com.jalrevex.corgi.server.gameserver.PlayerClient.newPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The illustration (fragments 117899266 merged into avatar 50331650) and the Qin quiz (question 1,
 * right answer 2, two answers to the continue reward) of config/client.
 */
class IllustrationAndQinInfoTest
{
	/**
	 * Consumable id handed out by the GM command and spent by merging.
	 */
	static final int FRAGMENT = 117899266;

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	@Test
	void fragmentsMergeIntoAvatarsThatTheIllustrationLists() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			// The GM reward adds exactly 4 fragments, as checked just below.
			assertEquals("Success", gm("Cmd_Get_Reward&AREA=1&CONSUMABLE=" + FRAGMENT + "&AMOUNT=4&PLAYERID=" + client.playerId).getString("retMsg"));
			CommonProtocols.Player before = client.player();
			assertEquals(4, consumable(before, FRAGMENT));

			// Merging 2 avatars uses all 4 fragments and 200 game money, that is 2 fragments and
			// 100 money for each avatar.
			GameProtocolsForClient.GC_MergeIllustrationRes merged = merge(client, 2);
			assertEquals(1245292, merged.getResult());
			assertEquals(2, merged.getCostAndRewardAndSync().getReward().getAvatarsCount());
			CommonProtocols.Player after = client.player();
			assertEquals(0, consumable(after, FRAGMENT));
			assertEquals(before.getGameMoney() - 200, after.getGameMoney());
			assertEquals(before.getAvatarsCount() + 2, after.getAvatarsCount());
			// no fragments left
			assertEquals(4391020, merge(client, 1).getResult());

			GameProtocolsForClient.GC_QueryIllustrationRes cards = client.call(196795, GameProtocolsForClient.CG_QueryIllustrationReq.newBuilder().setCallback(2).build(),
					GameProtocolsForClient.GC_QueryIllustrationRes.parser());
			assertEquals(1245372, cards.getResult());
			// The merged avatar 50331650 shows in the illustration next to 50331649.
			assertTrue(cards.getCardIdsList().contains(50331650));
			assertTrue(cards.getCardIdsList().contains(50331649));
		}
	}

	static GameProtocolsForClient.GC_MergeIllustrationRes merge(PlayerClient client, int count) throws Exception
	{
		return client.call(196715, GameProtocolsForClient.CG_MergeIllustrationReq.newBuilder().setCallback(1).setIllustrationId(50331650).setCount(count).build(),
				GameProtocolsForClient.GC_MergeIllustrationRes.parser());
	}

	@Test
	void qinQuizAnswersUpToTheContinueRewardAndTheRank() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			// Asked before any answer, the rank shows 0 right answers in a row.
			assertEquals(0, rank(client).getContinueRightCount());
			GameProtocolsForClient.GC_QueryQinInfoRes query = client.call(196843, GameProtocolsForClient.CG_QueryQinInfoReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QueryQinInfoRes.parser());
			assertEquals(1245420, query.getResult());
			assertEquals(1, query.getQinInfo().getQuestionId());
			CommonProtocols.Player before = client.player();

			// Answer 2 to question 1 is right. Answer 1 is wrong but still counts as the second
			// answer toward the continue reward.
			GameProtocolsForClient.GC_AnswerQinInfoRes right = answer(client, 2);
			assertEquals(1245422, right.getResult());
			assertTrue(right.getRightFalse());
			GameProtocolsForClient.GC_AnswerQinInfoRes wrong = answer(client, 1);
			assertFalse(wrong.getRightFalse());
			assertEquals(2, wrong.getQinInfo().getContinueAnswerCount());
			CommonProtocols.Player after = client.player();
			// Together the two answers add 50 game money and 5 real money and use 2 of the
			// player's answer count.
			assertEquals(before.getGameMoney() + 50, after.getGameMoney());
			assertEquals(before.getRealMoney() + 5, after.getRealMoney());
			assertEquals(before.getQinInfoAnswerCount() - 2, after.getQinInfoAnswerCount());
			// two answers reach the continue reward: no question is held until it is taken
			assertEquals(0, wrong.getQinInfo().getQuestionId());
			// With no question held, any answer is refused until the reward is taken.
			assertEquals(5439726, answer(client, 2).getResult());

			// The reward gives two consumables and resets the continue answer count to 0; taking
			// it a second time is refused.
			GameProtocolsForClient.GC_GetQinInfoContinueRewardRes reward = continueReward(client);
			assertEquals(1245424, reward.getResult());
			assertEquals(2, reward.getFixReward().getConsumablesCount());
			assertEquals(0, reward.getQinInfo().getContinueAnswerCount());
			assertEquals(5439728, continueReward(client).getResult());

			GameProtocolsForClient.GC_QueryQinInfoRankRes rank = rank(client);
			// The one right answer puts the player in the rank with a count of 1.
			assertEquals(1, rank.getContinueRightCount());
			assertTrue(rank.getRank() >= 1 && rank.getQinInfoRanksCount() >= 1);
		}
	}

	static GameProtocolsForClient.GC_QueryQinInfoRankRes rank(PlayerClient client) throws Exception
	{
		GameProtocolsForClient.GC_QueryQinInfoRankRes rank = client.call(196849, GameProtocolsForClient.CG_QueryQinInfoRankReq.newBuilder().setCallback(4).build(),
				GameProtocolsForClient.GC_QueryQinInfoRankRes.parser());
		assertEquals(1245426, rank.getResult());
		return rank;
	}

	static GameProtocolsForClient.GC_AnswerQinInfoRes answer(PlayerClient client, int answer) throws Exception
	{
		// Always answers question 1, with callback 2.
		return client.call(196845, GameProtocolsForClient.CG_AnswerQinInfoReq.newBuilder().setCallback(2).setQuestionId(1).setAnswerEnum(answer).build(),
				GameProtocolsForClient.GC_AnswerQinInfoRes.parser());
	}

	static GameProtocolsForClient.GC_GetQinInfoContinueRewardRes continueReward(PlayerClient client) throws Exception
	{
		return client.call(196847, GameProtocolsForClient.CG_GetQinInfoContinueRewardReq.newBuilder().setCallback(3).build(),
				GameProtocolsForClient.GC_GetQinInfoContinueRewardRes.parser());
	}
}
