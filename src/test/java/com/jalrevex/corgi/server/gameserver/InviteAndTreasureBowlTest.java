/*
 * Drives three game-server features through PlayerClient, each test with fresh players from
 * PlayerClient.newPlayer: the treasure bowl's staged exchange, using and rewarding an invite code,
 * and the Facebook share quest. Every request goes through client.call, which sends the message id
 * and waits for the reply at id + 1. The tests then assert result codes and money changes against
 * the config data. The helpers reward and verify serve the tests, and startSuite must run first so
 * the servers are up.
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
 * The treasure bowl, invite codes and the Facebook share on the suite stack, with the data of
 * config/client.
 */
class InviteAndTreasureBowlTest
{
	/**
	 * Consumable id that these asserts treat as real money; reward() and getNotEnoughCost are
	 * matched against it.
	 */
	static final int	REAL_MONEY	= -16777214;

	/**
	 * Runs once before this class's tests, so every test finds the stack started by
	 * GameSuite.start.
	 */
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/**
	 * Sums the amounts of every reward consumable with this id, so repeated entries add up and an
	 * absent id gives 0.
	 */
	static int reward(CommonProtocols.CostAndRewardAndSync sync, int id)
	{
		return sync.getReward().getConsumablesList().stream().filter(item -> item.getId() == id).mapToInt(CommonProtocols.Consumable::getAmount).sum();
	}

	@Test
	void treasureBowlExchangesStageByStage() throws Exception
	{
		// try-with-resources closes the socket even when an assert fails.
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// call sends 196775 and waits for reply 196776.
			GameProtocolsForClient.GC_QueryTreasureBowlRes query = client.call(196775, GameProtocolsForClient.CG_QueryTreasureBowlReq.newBuilder().setCallback(1).build(),
					GameProtocolsForClient.GC_QueryTreasureBowlRes.parser());
			assertEquals(1245352, query.getResult());
			// stage 1: its costs, then its reward
			assertEquals(CardGrowthTest.MONEY, query.getCosts(0).getId());
			assertEquals(REAL_MONEY, query.getCosts(1).getId());

			// Built once and sent twice: the first send buys stage 1, the second tries stage 2.
			GameProtocolsForClient.CG_ExchangeTreasureBowlReq exchange = GameProtocolsForClient.CG_ExchangeTreasureBowlReq.newBuilder().setCallback(2).build();
			GameProtocolsForClient.GC_ExchangeTreasureBowlRes res = client.call(196777, exchange, GameProtocolsForClient.GC_ExchangeTreasureBowlRes.parser());
			assertEquals(1245354, res.getResult());
			assertEquals(100, CardGrowthTest.cost(res.getCostAndRewardAndSync(), CardGrowthTest.MONEY));
			assertEquals(20, reward(res.getCostAndRewardAndSync(), REAL_MONEY));
			// The asserts assume a new player holds 100 real money: 100 + 20 reward = 120.
			assertEquals(120, client.player().getRealMoney());
			// stage 2 costs 1000 real money
			assertEquals(1000, res.getCosts(0).getCount());
			// With 120 real money against a cost of 1000, the same request is refused.
			GameProtocolsForClient.GC_ExchangeTreasureBowlRes refused = client.call(196777, exchange, GameProtocolsForClient.GC_ExchangeTreasureBowlRes.parser());
			assertEquals(5439658, refused.getResult());
			assertEquals(REAL_MONEY, refused.getCostAndRewardAndSync().getNotEnoughCost().getId());
		}
	}

	static GameProtocolsForClient.GC_VerifyInviteCodeAndPickRewardRes verify(PlayerClient client, String code) throws Exception
	{
		return client.call(197074, GameProtocolsForClient.CG_VerifyInviteCodeAndPickRewardReq.newBuilder().setCallBack(3).setInviteCode(code).build(),
				GameProtocolsForClient.GC_VerifyInviteCodeAndPickRewardRes.parser());
	}

	@Test
	void inviteCodeRewardsTheInviteeAndTheInviter() throws Exception
	{
		// Two separate players, since the test below shows the inviter cannot verify its own code.
		try (PlayerClient inviter = PlayerClient.newPlayer(); PlayerClient invitee = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.CG_QueryInviteCodeInfoReq query = GameProtocolsForClient.CG_QueryInviteCodeInfoReq.newBuilder().setCallback(4).build();
			GameProtocolsForClient.GC_QueryInviteCodeInfoRes info = inviter.call(197072, query, GameProtocolsForClient.GC_QueryInviteCodeInfoRes.parser());
			assertEquals(1245649, info.getResult());
			// The inviter's own code, used by both sides below.
			String code = info.getSelfInviteCode();
			// reward 1 wants one invitee of level 1: not yet met
			assertEquals(1, info.getInviteRewards(0).getPickState());

			// The owner verifying its own code gets a refusal code.
			assertEquals(13828563, verify(inviter, code).getResult());
			GameProtocolsForClient.GC_VerifyInviteCodeAndPickRewardRes used = verify(invitee, code);
			assertEquals(1245651, used.getResult());
			assertEquals(200, reward(used.getCostAndRewardAndSync(), CardGrowthTest.MONEY));
			assertEquals(5, reward(used.getCostAndRewardAndSync(), REAL_MONEY));
			// A second use by the same invitee is refused.
			assertEquals(11731411, verify(invitee, code).getResult());

			// After the invitee used the code, reward 1's pick state goes from 1 to 0.
			assertEquals(0, inviter.call(197072, query, GameProtocolsForClient.GC_QueryInviteCodeInfoRes.parser()).getInviteRewards(0).getPickState());
			GameProtocolsForClient.CG_PickInviteCodeRewardReq pick = GameProtocolsForClient.CG_PickInviteCodeRewardReq.newBuilder().setCallback(5).setId(1).build();
			GameProtocolsForClient.GC_PickInviteCodeRewardRes picked = inviter.call(197076, pick, GameProtocolsForClient.GC_PickInviteCodeRewardRes.parser());
			assertEquals(1245653, picked.getResult());
			// 100 starting real money + 10 from reward 1 = 110; picking the same reward again is
			// refused.
			assertEquals(110, inviter.player().getRealMoney());
			assertEquals(4391381, inviter.call(197076, pick, GameProtocolsForClient.GC_PickInviteCodeRewardRes.parser()).getResult());
		}
	}

	@Test
	void facebookShareShowsTheShareIcon() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.CG_QueryFacebookReq query = GameProtocolsForClient.CG_QueryFacebookReq.newBuilder().setCallback(6).build();
			GameProtocolsForClient.GC_QueryFacebookRes before = client.call(197102, query, GameProtocolsForClient.GC_QueryFacebookRes.parser());
			assertEquals(1245679, before.getResult());
			// A new player sees no share icon before sharing.
			assertFalse(before.getIsShowIcon());
			// the share finishes the share quest (FacebookQuestId 2 of InviteCodeConfig)
			assertEquals(1245655, client.call(197078, GameProtocolsForClient.CG_FacebookShareReq.newBuilder().setCallback(7).build(),
					GameProtocolsForClient.GC_FacebookShareRes.parser()).getResult());
			assertTrue(client.call(197102, query, GameProtocolsForClient.GC_QueryFacebookRes.parser()).getIsShowIcon());
		}
	}
}
