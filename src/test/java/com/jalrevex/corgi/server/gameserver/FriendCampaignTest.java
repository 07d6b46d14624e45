/*
 * Runs the friend campaign requests through PlayerClient against the suite stack: join, query,
 * combat, reset, help player info, rank, point detail and rank reward. Lined-up players come from
 * MelaleucaFloorTest. Their ids collect in a static list whose fc_rank_info rows are deleted after
 * all tests. The reward test moves one player's rank row a day back and restarts the game server
 * through MelaleucaFloorTest, then logs the same player in again. So it relies on the server
 * reading that row when it starts.
 */
package com.jalrevex.corgi.server.gameserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The friend campaign and its rank on the suite stack: stage 1 of
 * config/client/FriendCampaignConfig.xml is robot -1 with almost no attack (won), stage 2 the same
 * robot a hundred times stronger (lost). The rank rows of the players made here are
 * removed at the end.
 */
class FriendCampaignTest
{
	/**
	 * Holds the ids of the lined-up players the tests make. It is shared by every test of the
	 * class. The newPlayer in the help info test is not added.
	 */
	static final List<Integer>	players	= new ArrayList<>();

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	@AfterAll
	static void removeRows() throws Exception
	{
		// Runs after the whole class, so rows stay in place while any test is still running.
		MelaleucaFloorTest.deleteRows("fc_rank_info", players);
	}

	/** A lined-up player joined to the campaign on its own, without helping friends. */
	static PlayerClient joinedPlayer() throws Exception
	{
		// The id is recorded before the join is asserted, so the row is still deleted if the join
		// fails.
		PlayerClient client = MelaleucaFloorTest.linedUpPlayer();
		players.add(client.playerId);
		assertEquals(1245443, join(client).getResult());
		return client;
	}

	static GameProtocolsForClient.GC_JoinFriendCampaignRes join(PlayerClient client) throws Exception
	{
		return client.call(196866, GameProtocolsForClient.CG_JoinFriendCampaignReq.newBuilder().setCallback(3).setPositionId(1).build(),
				GameProtocolsForClient.GC_JoinFriendCampaignRes.parser());
	}

	static GameProtocolsForClient.GC_QueryFriendCampaignRes query(PlayerClient client) throws Exception
	{
		// Asserts the accepted code here, so every caller works only with an accepted reply.
		GameProtocolsForClient.GC_QueryFriendCampaignRes res = client.call(196872, GameProtocolsForClient.CG_QueryFriendCampaignReq.newBuilder().setCallback(4).build(),
				GameProtocolsForClient.GC_QueryFriendCampaignRes.parser());
		assertEquals(1245449, res.getResult());
		return res;
	}

	static GameProtocolsForClient.GC_CombatFriendCampaignRes combat(PlayerClient client) throws Exception
	{
		// Passes the player's own id as the friend id, together with the line-up position
		// MelaleucaFloorTest reads for the player.
		return client.call(196870, GameProtocolsForClient.CG_CombatFriendCampaignReq.newBuilder().setCallback(5).setFriendId(client.playerId)
				.setPosition(MelaleucaFloorTest.position(client)).build(), GameProtocolsForClient.GC_CombatFriendCampaignRes.parser());
	}

	static boolean won(GameProtocolsForClient.GC_CombatFriendCampaignRes res)
	{
		assertEquals(1245447, res.getResult());
		// The result code is asserted first, so a lost fight still has an accepted reply. The
		// winner flag of the first team of the first battle record decides win or loss.
		return res.getCombatResultAndReward().getBattleRecords(0).getTeamRecords(0).getIsWinner();
	}

	@Test
	void joinedPlayerWinsAStageLosesTheNextAndResets() throws Exception
	{
		try (PlayerClient client = MelaleucaFloorTest.linedUpPlayer())
		{
			players.add(client.playerId);
			// Before joining, combat is refused. Then the first join succeeds and a second join is
			// refused with its own code.
			assertFalse(query(client).getIsJoin());
			assertEquals(7536903, combat(client).getResult());
			assertEquals(1245443, join(client).getResult());
			assertEquals(6488323, join(client).getResult());
			GameProtocolsForClient.GC_QueryFriendCampaignRes stage1 = query(client);
			assertTrue(stage1.getIsJoin());
			assertTrue(stage1.getRobotInfo().getIsRobot());

			// Stage 1 is won, so the pass stage and the history max dungeon both become 1. Stage 2
			// is then lost.
			assertTrue(won(combat(client)));
			GameProtocolsForClient.GC_QueryFriendCampaignRes stage2 = query(client);
			assertEquals(1, stage2.getPassStageId());
			assertEquals(1, stage2.getHistoryMaxDungeonId());
			assertFalse(won(combat(client)));
			// the player's own avatars fell
			assertEquals(9634055, combat(client).getResult());

			GameProtocolsForClient.CG_ResetFriendCampaignReq resetReq = GameProtocolsForClient.CG_ResetFriendCampaignReq.newBuilder().setCallback(6).build();
			// Reset succeeds once and clears the join. A second reset, with no join left, is
			// refused with another code.
			assertEquals(1245445, client.call(196868, resetReq, GameProtocolsForClient.GC_ResetFriendCampaignRes.parser()).getResult());
			assertFalse(query(client).getIsJoin());
			assertEquals(6488325, client.call(196868, resetReq, GameProtocolsForClient.GC_ResetFriendCampaignRes.parser()).getResult());
		}
	}

	@Test
	void helpPlayerInfoOfAtMostMaxHelpFriendCountPlayers() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// The builder is kept so more ids can be added to the same request below.
			GameProtocolsForClient.CG_QueryFriendCampaignHelpPlayerInfoReq.Builder req = GameProtocolsForClient.CG_QueryFriendCampaignHelpPlayerInfoReq.newBuilder().setCallback(7)
					.addPlayerIds(client.playerId);
			GameProtocolsForClient.GC_QueryFriendCampaignHelpPlayerInfoRes res = client.call(196884, req.build(), GameProtocolsForClient.GC_QueryFriendCampaignHelpPlayerInfoRes.parser());
			assertEquals(1245461, res.getResult());
			assertEquals(client.playerId, res.getPlayerInfos(0).getPlayerId());
			// Adding players 1, 2 and 3 makes four ids. That request is refused, while the single
			// id was answered.
			assertEquals(5439765, client.call(196884, req.addPlayerIds(1).addPlayerIds(2).addPlayerIds(3).build(),
					GameProtocolsForClient.GC_QueryFriendCampaignHelpPlayerInfoRes.parser()).getResult());
		}
	}

	/**
	 * A rank cycle is a day: the points of a won fight are moved a day back and the game server,
	 * which reads the rank rows when it starts, started again.
	 */
	@Test
	void pointsOfAWonFightAreRankedAndTheLastCyclesRankIsRewardedOnce() throws Exception
	{
		// Declared outside the try so the id outlives the first client, for the row update and the
		// second login.
		int playerId;
		GameProtocolsForClient.CG_FCRankGetRewardReq rewardReq = GameProtocolsForClient.CG_FCRankGetRewardReq.newBuilder().setCallback(8).build();
		GameProtocolsForClient.CG_QueryFCRankRewardReq rewardListReq = GameProtocolsForClient.CG_QueryFCRankRewardReq.newBuilder().setCallback(9).build();
		try (PlayerClient client = joinedPlayer())
		{
			playerId = client.playerId;
			assertTrue(won(combat(client)));
			GameProtocolsForClient.GC_QueryFCRankRes rank = client.call(196904, GameProtocolsForClient.CG_QueryFCRankReq.newBuilder().setCallback(10).setRankType(1).build(),
					GameProtocolsForClient.GC_QueryFCRankRes.parser());
			assertEquals(1245481, rank.getResult());
			// The won fight gave 1 point, found anywhere in the rank list by player id.
			assertTrue(rank.getRankInfosList().stream().anyMatch(info -> info.getPlayerId() == playerId && info.getPoint() == 1));
			GameProtocolsForClient.GC_QueryFCPointDetailRes detail = client.call(196906, GameProtocolsForClient.CG_QueryFCPointDetailReq.newBuilder().setCallback(11).build(),
					GameProtocolsForClient.GC_QueryFCPointDetailRes.parser());
			assertEquals(1245483, detail.getResult());
			assertEquals(1, detail.getSelfPoint());

			GameProtocolsForClient.GC_QueryFCRankRewardRes rewardList = client.call(196908, rewardListReq, GameProtocolsForClient.GC_QueryFCRankRewardRes.parser());
			assertEquals(1245485, rewardList.getResult());
			// The first reward tier's upper limit is 10. Rank 0 shows the player is not on the
			// last cycle's rank, so the reward take below is refused.
			assertEquals(10, rewardList.getRewardInfos(0).getUpperLimit());
			assertEquals(0, rewardList.getPlayerRank());
			// not on the last cycle's rank
			assertEquals(3342639, client.call(196910, rewardReq, GameProtocolsForClient.GC_FCRankGetRewardRes.parser()).getResult());
		}
		// Subtracts 86400000 ms, one day, from the cycle end and update time of this player's row
		// with self point 1. The restart then lets the server read it as the last cycle.
		MelaleucaFloorTest.restartGameWithRowChanged("fc_rank_info", "cycle_end_time = cycle_end_time - 86400000, update_time = update_time - 86400000",
				"self_point = 1 and player_id = " + playerId);
		// After the restart, a fresh client on the game port logs the same player in by id.
		try (PlayerClient client = new PlayerClient(PlayerClient.GAME_PORT))
		{
			assertEquals(1245186, client.login(playerId, "").getResult());
			int realMoney = client.player().getRealMoney();
			GameProtocolsForClient.GC_QueryFCRankRewardRes rewardList = client.call(196908, rewardListReq, GameProtocolsForClient.GC_QueryFCRankRewardRes.parser());
			// The player is now ranked in the last cycle and has not yet taken the reward.
			assertTrue(rewardList.getPlayerRank() >= 1);
			assertFalse(rewardList.getIsGetReward());
			// The take adds 100 real money. A second take is then refused with another code.
			assertEquals(1245487, client.call(196910, rewardReq, GameProtocolsForClient.GC_FCRankGetRewardRes.parser()).getResult());
			assertEquals(realMoney + 100, client.player().getRealMoney());
			assertEquals(4391215, client.call(196910, rewardReq, GameProtocolsForClient.GC_FCRankGetRewardRes.parser()).getResult());
		}
	}
}
