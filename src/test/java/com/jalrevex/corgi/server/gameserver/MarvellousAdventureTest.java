package com.jalrevex.corgi.server.gameserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The marvellous adventure of config/client/MarvellousAdventureConfig.xml on the suite stack: a
 * reward scenario (with a delay reward) and two combat scenarios against robot -1: the first ends
 * after a round, won by the side standing, the second is lost by a new player's lined-up avatar.
 */
class MarvellousAdventureTest
{
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	static GameProtocolsForClient.GC_MarvellousNextMarvellousRes next(PlayerClient client, int selectType) throws Exception
	{
		return client.call(196880, GameProtocolsForClient.CG_MarvellousNextMarvellousReq.newBuilder().setCallBack(4).setNextZone(0).setSelectType(selectType)
				.setPosition(MelaleucaFloorTest.position(client)).build(), GameProtocolsForClient.GC_MarvellousNextMarvellousRes.parser());
	}

	@Test
	void adventureRunsItsRewardScenarioThenItsFightsAndStartsAgain() throws Exception
	{
		try (PlayerClient client = MelaleucaFloorTest.linedUpPlayer())
		{
			GameProtocolsForClient.GC_MarvellousQueryRes query = client.call(196874, GameProtocolsForClient.CG_MarvellousQueryReq.newBuilder().setCallBack(3).build(),
					GameProtocolsForClient.GC_MarvellousQueryRes.parser());
			assertEquals(1245451, query.getResult());
			assertEquals(1, query.getMarvellousProto().getMarvellousId());
			assertEquals(3, query.getMarvellousProto().getVisitZonesCount());

			// scenario 1 costs 100 game money and starts at its reward event: 300 game money now, 5 real money later
			GameProtocolsForClient.GC_MarvellousNextMarvellousRes rewarded = next(client, 0);
			assertEquals(1245457, rewarded.getResult());
			assertEquals(1, rewarded.getMarvellousProto().getCompletedMarvellousScenarios(0));
			assertEquals(10200, client.player().getGameMoney());
			CommonProtocols.DelayReward delayed = rewarded.getCurrentGeneratedDelayRewards(0);

			GameProtocolsForClient.GC_MarvellousQueryDelayRewardRes delayedList = client.call(196882,
					GameProtocolsForClient.CG_MarvellousQueryDelayRewardReq.newBuilder().setCallBack(5).build(), GameProtocolsForClient.GC_MarvellousQueryDelayRewardRes.parser());
			assertEquals(1245459, delayedList.getResult());
			assertEquals(delayed, delayedList.getDelayRewards(0));
			GameProtocolsForClient.CG_MarvellousPickDelayRewardReq pick = GameProtocolsForClient.CG_MarvellousPickDelayRewardReq.newBuilder().setCallBack(6)
					.setEventId(delayed.getEventId()).setGainRewardTime(delayed.getGainRewardTime()).build();
			assertEquals(1245453, client.call(196876, pick, GameProtocolsForClient.GC_MarvellousPickDelayRewardRes.parser()).getResult());
			assertEquals(105, client.player().getRealMoney());
			assertEquals(4391181, client.call(196876, pick, GameProtocolsForClient.GC_MarvellousPickDelayRewardRes.parser()).getResult());

			// scenario 2 starts at its combat event; 3 is no choice of a combat event
			assertEquals(201, next(client, 0).getMarvellousProto().getCurrentEventId());
			assertEquals(15925521, next(client, 3).getResult());
			GameProtocolsForClient.GC_MarvellousNextMarvellousRes won = next(client, 1);
			assertEquals(1245457, won.getResult());
			assertTrue(won.getCombatResultAndReward().getBattleRecords(0).getTeamRecords(0).getIsWinner());
			assertEquals(2, won.getMarvellousProto().getCompletedMarvellousScenariosCount());

			assertEquals(301, next(client, 0).getMarvellousProto().getCurrentEventId());
			GameProtocolsForClient.GC_MarvellousNextMarvellousRes lost = next(client, 1);
			assertEquals(1245457, lost.getResult());
			assertFalse(lost.getCombatResultAndReward().getBattleRecords(0).getTeamRecords(0).getIsWinner());
			// every scenario done: a new adventure
			assertEquals(0, lost.getMarvellousProto().getCompletedMarvellousScenariosCount());
			assertEquals(10000, client.player().getGameMoney());
		}
	}
}
