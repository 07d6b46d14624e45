/*
 * Checks quest progress and the assistant and green-point state, which the server reports in
 * pushes 196855 as well as in request replies. The push helper waits for those pushes against a
 * set of predicates, so a test goes on only after the server has applied a change. It returns the
 * push that completed the match, for further checks. hasQuest looks for a quest id at a given
 * phase in a query reply, a pick reply or a push.
 */
package com.jalrevex.corgi.server.gameserver;

import static com.jalrevex.corgi.server.gameserver.PlayerClient.newPlayer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.GC_QueryNotifyRes;

import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Quests (query 196811, pick reward 196813, the Facebook reward 197104), the assistant count and
 * the green points (pushes 196855 and the notify query 196854), on the suite stack, with the
 * quests of config/client/QuestConfig.xml and the task of TaskConfig.xml.
 */
class QuestAndAssistantTest
{
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/** Waits until each test has matched a push 196855 (other pushes of that id are passed over); the last push taken. */
	@SafeVarargs
	static GC_QueryNotifyRes push(PlayerClient client, Predicate<GC_QueryNotifyRes>... matches) throws Exception
	{
		// Copies the predicates into a mutable list; each push removes every predicate it
		// satisfies, so one push may meet several at once, and a push that meets none is skipped.
		java.util.List<Predicate<GC_QueryNotifyRes>> left = new java.util.ArrayList<>(java.util.Arrays.asList(matches));
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;)
		{
			// Polls with the time left before the shared 15 s deadline, which bounds the whole
			// wait; a null body means no push came in time, and the loop checks the deadline
			// again.
			byte[] body = client.poll(196855, end - System.currentTimeMillis());
			GC_QueryNotifyRes notify = body == null ? null : GC_QueryNotifyRes.parseFrom(body);
			// Returns only on the push that removes the last predicate; given no predicates,
			// nothing is ever removed, so the call throws after 15 s.
			if (notify != null && left.removeIf(test -> test.test(notify)) && left.isEmpty())
				return notify;
		}
		throw new AssertionError(left.size() + " of " + matches.length + " pushes 196855 not seen within 15 s");
	}

	static boolean hasQuest(java.util.List<CommonProtocols.Quest> quests, int questId, int phase)
	{
		// True when any quest has both the id and the phase, e.g. quest 2 at phase 3 after the
		// share.
		return quests.stream().anyMatch(quest -> quest.getQuestId() == questId && quest.getPhase() == phase);
	}

	static GameProtocolsForClient.GC_PickQuestRewardRes pick(PlayerClient client, int questId) throws Exception
	{
		return client.call(196813, GameProtocolsForClient.CG_PickQuestRewardReq.newBuilder().setCallback(7).setQuestId(questId).build(),
				GameProtocolsForClient.GC_PickQuestRewardRes.parser());
	}

	@Test
	void facebookShareAdvancesItsQuestWhoseRewardIsPickedOnce() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			GameProtocolsForClient.GC_QueryQuestInfoRes info = client.call(196811, GameProtocolsForClient.CG_QueryQuestInfoReq.newBuilder().setCallback(6).build(),
					GameProtocolsForClient.GC_QueryQuestInfoRes.parser());
			assertEquals(2293964, info.getResult());
			assertTrue(hasQuest(info.getQuestsList(), 2, 2));
			// Quest 2 starts at phase 2, where its reward cannot be picked yet.
			assertEquals(4391118, pick(client, 2).getResult());

			assertEquals(1245655, client.call(197078, GameProtocolsForClient.CG_FacebookShareReq.newBuilder().setCallback(8).build(),
					GameProtocolsForClient.GC_FacebookShareRes.parser()).getResult());
			// Waits for the push that moves quest 2 to phase 3 before picking, so the pick does
			// not race the server's update.
			push(client, notify -> hasQuest(notify.getChangedQuestsList(), 2, 3));

			GameProtocolsForClient.GC_PickQuestRewardRes picked = pick(client, 2);
			assertEquals(1245390, picked.getResult());
			assertTrue(hasQuest(picked.getChangedQuestsList(), 2, 4));
			assertEquals(100, picked.getCostAndRewardAndSync().getReward().getConsumables(0).getAmount());
			// Once the reward is taken and the quest is at phase 4, a second pick gets the same
			// code as before the share.
			assertEquals(4391118, pick(client, 2).getResult());
		}
	}

	@Test
	void facebookRewardFinishesItsDailyQuestAndTheGoalOfFinishingOne() throws Exception
	{
		try (PlayerClient client = newPlayer())
		{
			assertEquals(1245681, client.call(197104, GameProtocolsForClient.CG_FacebookRewardReq.newBuilder().setCallback(9).build(),
					GameProtocolsForClient.GC_FacebookRewardRes.parser()).getResult());
			// The checks on quest 4 and the goal count run on the same push that carried quest 3
			// at phase 3.
			GC_QueryNotifyRes notify = push(client, res -> hasQuest(res.getChangedQuestsList(), 3, 3));
			assertTrue(hasQuest(notify.getChangedQuestsList(), 4, 3));
			assertEquals(1, notify.getQuestQuick().getCanPickGoalQuestsCount());
			assertEquals(1245390, pick(client, 4).getResult());
		}
	}

	@Test
	void dailySignInEndsItsAssistantTaskAndGreenPoint() throws Exception
	{
		// State equality in contains compares both fields, so each of these matches only id 39
		// with that exact open flag.
		CommonProtocols.State signOpen = CommonProtocols.State.newBuilder().setId(39).setIsOpen(true).build();
		CommonProtocols.State signDone = CommonProtocols.State.newBuilder().setId(39).setIsOpen(false).build();
		try (PlayerClient client = newPlayer())
		{
			// Waits for the login-time state, an assistant count of 1 and function 39 open, which
			// may arrive in one push or two.
			push(client, res -> res.getAssisantNum() == 1, res -> res.getFunctionStatesList().contains(signOpen));
			// The notify query is sent without waiting for a reply; its answer arrives as a 196855
			// push, picked out by its callback 4.
			client.send(196854, GameProtocolsForClient.CG_QueryNotifyReq.newBuilder().setCallback(4).build());
			GC_QueryNotifyRes notify = push(client, res -> res.getCallback() == 4);
			assertEquals(1, notify.getAssisantNum());
			assertTrue(notify.getFunctionStatesList().contains(signOpen));

			assertEquals(1245262, client.call(196685, GameProtocolsForClient.CG_SignInReq.newBuilder().setCallback(5).setSignType(0).build(),
					GameProtocolsForClient.GC_SignInRes.parser()).getResult());
			// After sign-in, the assistant count drops to 0 and function 39 closes.
			push(client, res -> res.getAssisantNum() == 0, res -> res.getFunctionStatesList().contains(signDone));
		}
	}
}
