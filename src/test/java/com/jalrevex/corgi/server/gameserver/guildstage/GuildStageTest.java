/*
 * Plays the seeded guild's stage through ordered tests that share server state: opening and
 * exploring, the boss fights, talents, ranks and the reset. Each test logs in fresh clients, but
 * the stage index, box and boss statuses, explore score and talent points carry from one test to
 * the next, so the @Order values must keep this sequence. Small helpers wrap each request;
 * killMails reads the game database directly and polls until the boss reward mail appears or ten
 * seconds pass.
 */
package com.jalrevex.corgi.server.gameserver.guildstage;

import static com.jalrevex.corgi.server.gameserver.guild.GuildTest.LEADER;
import static com.jalrevex.corgi.server.gameserver.guild.GuildTest.MEMBER;
import static com.jalrevex.corgi.server.gameserver.guild.GuildTest.member;
import static com.jalrevex.corgi.server.gameserver.guild.GuildTest.seeded;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.*;
import com.jalrevex.corgi.server.gameserver.GameSuite;
import com.jalrevex.corgi.server.gameserver.PlayerClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The guild stage of the seeded guild 22000 in the order a guild plays it: the leader opens it,
 * explores the box and finds the boss of map 1 (config/client/GuildStageConfig.xml), the leader and
 * the member fight the boss in process until it falls, then box, talents, ranks and the reset.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GuildStageTest
{
	/**
	 * Stage indexes on map 1: BOX holds the box event and BOSS the boss; 101 is where the stage
	 * starts.
	 */
	static final int	BOX		= 301;
	static final int	BOSS	= 103;

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/**
	 * Queries stage type 1; the answer carries the current index and the status of every stage.
	 */
	static GC_QueryGuildStageRes query(PlayerClient client) throws Exception
	{
		return client.call(197046, CG_QueryGuildStageReq.newBuilder().setCallback(1).setType(1).build(), GC_QueryGuildStageRes.parser());
	}

	/**
	 * Moves from index from to index to; the refused move from 101 to 101 shows both ends are
	 * checked.
	 */
	static GC_GuildStageExploreRes explore(PlayerClient client, int from, int to) throws Exception
	{
		return client.call(197048, CG_GuildStageExploreReq.newBuilder().setCallback(1).setMoveIndex(from).setExploreIndex(to).build(), GC_GuildStageExploreRes.parser());
	}

	/**
	 * Every fight targets BOSS; the type is 1 for the fights that count and 2 for the one that is
	 * refused.
	 */
	static GC_GuildStageCombatBossRes fight(PlayerClient client, int type) throws Exception
	{
		return client.call(197050, CG_GuildStageCombatBossReq.newBuilder().setCallback(1).setType(type).setExploreIndex(BOSS).build(), GC_GuildStageCombatBossRes.parser());
	}

	static CommonGuild.Stage stage(GC_QueryGuildStageRes query, int index)
	{
		// Throws NoSuchElementException if no stage has that index, which fails the test.
		return query.getStagesList().stream().filter(s -> s.getIndex() == index).findFirst().get();
	}

	@Test
	@Order(1)
	void leaderOpensTheStageExploresTheBoxAndGivesIt() throws Exception
	{
		try (PlayerClient leader = seeded(LEADER); PlayerClient member = seeded(MEMBER); PlayerClient joiner = member())
		{
			// Opening twice: the second call is refused because the stage is already open.
			assertEquals(1245621, leader.call(197044, CG_OpenGuildStageReq.newBuilder().setCallback(1).build(), GC_OpenGuildStageRes.parser()).getResult());
			assertEquals(8585653, leader.call(197044, CG_OpenGuildStageReq.newBuilder().setCallback(1).build(), GC_OpenGuildStageRes.parser()).getResult());

			// a player with nobody in the main lineup is refused the stage
			assertEquals(29557175, query(joiner).getResult());
			// the first avatar into the main lineup, unchecked: a later run finds it there already
			leader.lineUpFirstAvatar();
			GC_QueryGuildStageRes query = query(leader);
			assertEquals(1245623, query.getResult());
			assertEquals(101, query.getIndex());
			// Before exploring, the box's status is 1, the same value the reset restores in the
			// last test.
			assertEquals(1, stage(query, BOX).getStatus());

			assertEquals(10682809, explore(leader, 101, 101).getResult());
			// Exploring the box gives event type 5 and status 3, charges a cost, and moves the
			// leader to BOX.
			GC_GuildStageExploreRes box = explore(leader, 101, BOX);
			assertEquals(1245625, box.getResult());
			assertEquals(5, box.getStageInfo().getEventType());
			assertEquals(3, box.getStageInfo().getStatus());
			assertEquals(-16777212, box.getCostAndRewardAndSync().getCosts(0).getId());
			assertEquals(BOX, query(leader).getIndex());

			// the box found is the leader's to give, once
			int messages = messages(member, 1).getMsgsCount();
			// Giving the box a second time is refused, and the member's type 1 messages grow by
			// exactly one.
			assertEquals(1245629, giveBox(leader, MEMBER));
			assertEquals(7537085, giveBox(leader, MEMBER));
			assertEquals(messages + 1, messages(member, 1).getMsgsCount());
		}
	}

	@Test
	@Order(2)
	void bossFightsWearTheBossDownUntilItFallsAndRewardItsRanks() throws Exception
	{
		// The start time bounds the mail search, so mails from earlier runs are not counted.
		long start = System.currentTimeMillis();
		try (PlayerClient leader = seeded(LEADER); PlayerClient member = seeded(MEMBER))
		{
			member.lineUpFirstAvatar();
			assertEquals(1245623, query(member).getResult());
			// Before the boss falls, the exchange goods are refused; the same request succeeds at
			// the end of this test.
			assertEquals(7537069, exchange(member).getResult());

			// found by exploring, the boss waits at status 2
			assertEquals(2, explore(leader, 101, BOSS).getStageInfo().getStatus());
			// A type 2 fight on the waiting boss is refused.
			assertEquals(22217147, fight(member, 2).getResult());

			// Starting from Double.MAX_VALUE, the first fight always passes the decrease check.
			double bossHp = Double.MAX_VALUE;
			boolean fell = false;
			// Up to six fights, the leader on even turns and the member on odd ones, stopping as
			// soon as team 0 wins.
			for (int i = 0; i < 6 && !fell; i++)
			{
				GC_GuildStageCombatBossRes fight = fight(i % 2 == 0 ? leader : member, 1);
				assertEquals(1245627, fight.getResult());
				CommonProtocols.BattleRecord record = fight.getCombatResultAndReward().getBattleRecords(0);
				// Team 1 is the boss side; its first avatar's HP left must drop with every fight,
				// showing the damage carries over.
				double left = record.getTeamRecords(1).getAvatarResults(0).getLeftHP();
				assertTrue(left < bossHp, "the boss keeps the HP it had left");
				bossHp = left;
				fell = record.getTeamRecords(0).getIsWinner();
			}
			// The loop must have ended by a win with the boss at zero HP, not by running out of
			// turns.
			assertTrue(fell && bossHp == 0);
			assertEquals(3, stage(query(member), BOSS).getStatus());
			// A fallen boss, now at status 3, can no longer be fought.
			assertEquals(16974267, fight(member, 1).getResult());

			GC_GuildStageQueryBossRankRes bossRanks = leader.call(197058, CG_GuildStageQueryBossRankReq.newBuilder().setCallback(1).build(), GC_GuildStageQueryBossRankRes.parser());
			assertEquals(1245635, bossRanks.getResult());
			assertEquals(BOSS, bossRanks.getBossRanks(0).getIndex());
			GC_GuildStageQueryBossRankDetailRes detail = member.call(197060, CG_GuildStageQueryBossRankDetailReq.newBuilder().setCallback(1).setMapNum(1).setIndex(BOSS).build(),
					GC_GuildStageQueryBossRankDetailRes.parser());
			assertEquals(1245637, detail.getResult());
			assertEquals(2, detail.getBossRank().getRanksCount());
			// The two ranked players' values add up to 1.0, within 1e-9.
			assertEquals(1.0, detail.getBossRank().getRanks(0).getDoubleValue() + detail.getBossRank().getRanks(1).getDoubleValue(), 1e-9);
			// The member is second of the two ranked players.
			assertEquals(2, detail.getMyRank().getRankValue());
			// Asking rank details for BOX, which is not a boss, is refused.
			assertEquals(6488517, member.call(197060, CG_GuildStageQueryBossRankDetailReq.newBuilder().setCallback(1).setMapNum(1).setIndex(BOX).build(),
					GC_GuildStageQueryBossRankDetailRes.parser()).getResult());

			// the kill is told to the guild and the rank reward to each ranked player, whose mail holds the boss reward
			assertEquals(2, messages(member, 1).getMsgsCount());
			assertTrue(messages(member, 2).getMsgsCount() >= 3);
			assertEquals(6488513, messages(member, 3).getResult());
			assertEquals(1, killMails(MEMBER, start));

			// the guild's boss kill this week activates the exchange goods
			GC_ExchangeGuildExchangeGoodsRes exchange = exchange(member);
			assertEquals(1245613, exchange.getResult());
			// The exchange succeeds and records one bought.
			assertEquals(1, exchange.getGoods().getBuyCount());
		}
	}

	static int giveBox(PlayerClient client, int to) throws Exception
	{
		// Returns only the result code, so the caller can compare the first and the repeated gift.
		return client.call(197052, CG_GuildStageGiveBoxReq.newBuilder().setCallback(1).setPlayerId(to).build(), GC_GuildStageGiveBoxRes.parser()).getResult();
	}

	static GC_GuildStageQueryMsgRes messages(PlayerClient client, int type) throws Exception
	{
		return client.call(197056, CG_GuildStageQueryMsgReq.newBuilder().setCallback(1).setType(type).build(), GC_GuildStageQueryMsgRes.parser());
	}

	static GC_ExchangeGuildExchangeGoodsRes exchange(PlayerClient client) throws Exception
	{
		GC_QueryGuildExchangeShopRes shop = client.call(197034, CG_QueryGuildExchangeShopReq.newBuilder().setCallback(1).build(), GC_QueryGuildExchangeShopRes.parser());
		assertEquals(1245611, shop.getResult());
		CommonGuild.GuildExchangeGoods goods = shop.getGuildExchangeGoods(0);
		return client.call(197036, CG_ExchangeGuildExchangeGoodsReq.newBuilder().setCallback(1).setExchangeId(goods.getGoodsId())
				.addCosts(CommonProtocols.Cost.newBuilder().setId(goods.getCosts(0).getId()).setCount(goods.getCosts(0).getCount())).build(), GC_ExchangeGuildExchangeGoodsRes.parser());
	}

	static int killMails(int playerId, long since) throws Exception
	{
		// Opens its own connection to the local game database, separate from the game server.
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", "");
				PreparedStatement statement = db.prepareStatement("select count(*) from email_player where receiver_id = ? and send_time >= ? and email_body like '%The boss of map 1%'"))
		{
			statement.setInt(1, playerId);
			statement.setLong(2, since);
			// Re-runs the count every 200 ms and returns the first nonzero count, or the last
			// count once ten seconds have passed.
			for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(200))
			{
				ResultSet row = statement.executeQuery();
				row.next();
				if (row.getInt(1) > 0 || System.currentTimeMillis() > end)
					return row.getInt(1);
			}
		}
	}

	@Test
	@Order(3)
	void talentsAreAddedWithTheGuildsPointsAndReset() throws Exception
	{
		try (PlayerClient leader = seeded(LEADER))
		{
			// One talent point is available: the first add succeeds and the second is refused.
			GC_GuildStageQueryTalentRes talents = leader.call(197066, CG_GuildStageQueryTalentReq.newBuilder().setCallback(1).setType(1).build(), GC_GuildStageQueryTalentRes.parser());
			assertEquals(1245643, talents.getResult());
			assertEquals(1, talents.getTalentPoint());
			int talentId = talents.getBossTalents(0).getTalentId();
			assertEquals(1245647, addTalent(leader, talentId));
			assertEquals(14877135, addTalent(leader, talentId));
			CG_GuildStageQueryTalentReq again = CG_GuildStageQueryTalentReq.newBuilder().setCallback(1).setType(1).build();
			assertEquals(1, leader.call(197066, again, GC_GuildStageQueryTalentRes.parser()).getBossTalents(0).getLevel());

			// The reset takes the talent back to level 0; a second reset with nothing spent is
			// refused.
			assertEquals(1245645, leader.call(197068, CG_GuildStageTalentResetReq.newBuilder().setCallback(1).build(), GC_GuildStageTalentResetRes.parser()).getResult());
			assertEquals(10682829, leader.call(197068, CG_GuildStageTalentResetReq.newBuilder().setCallback(1).build(), GC_GuildStageTalentResetRes.parser()).getResult());
			assertEquals(0, leader.call(197066, again, GC_GuildStageQueryTalentRes.parser()).getBossTalents(0).getLevel());
		}
	}

	static int addTalent(PlayerClient client, int talentId) throws Exception
	{
		return client.call(197070, CG_GuildStageTalentAddReq.newBuilder().setCallback(1).setType(1).setTalentId(talentId).build(), GC_GuildStageTalentAddRes.parser()).getResult();
	}

	@Test
	@Order(4)
	void exploreAndGuildRanks() throws Exception
	{
		try (PlayerClient leader = seeded(LEADER))
		{
			GC_GuildStageQueryExploreRankRes explore = leader.call(197062, CG_GuildStageQueryExploreRankReq.newBuilder().setCallback(1).setType(1).build(),
					GC_GuildStageQueryExploreRankRes.parser());
			assertEquals(1245639, explore.getResult());
			// two moves of ExploreValuePerMove 10
			assertEquals(1, explore.getMyRank().getRankValue());
			assertEquals(20, explore.getMyRank().getIntValue());
			// Explore rank type 3 is refused, and so is guild stage rank type 3, while type 2 is
			// answered.
			assertEquals(6488519, leader.call(197062, CG_GuildStageQueryExploreRankReq.newBuilder().setCallback(1).setType(3).build(), GC_GuildStageQueryExploreRankRes.parser()).getResult());

			assertEquals(1245641, leader.call(197064, CG_GuildStageQueryRankReq.newBuilder().setCallback(1).setRankType(2).build(), GC_GuildStageQueryRankRes.parser()).getResult());
			assertEquals(6488521, leader.call(197064, CG_GuildStageQueryRankReq.newBuilder().setCallback(1).setRankType(3).build(), GC_GuildStageQueryRankRes.parser()).getResult());
		}
	}

	@Test
	@Order(5)
	void theLeaderResetsTheMapOnce() throws Exception
	{
		try (PlayerClient leader = seeded(LEADER))
		{
			// The reset puts the leader back at 101 and both the box and the boss back at status
			// 1.
			assertEquals(1245631, leader.call(197054, CG_GuildStageResetReq.newBuilder().setCallback(1).build(), GC_GuildStageResetRes.parser()).getResult());
			GC_QueryGuildStageRes query = query(leader);
			assertEquals(101, query.getIndex());
			assertEquals(1, stage(query, BOX).getStatus());
			assertEquals(1, stage(query, BOSS).getStatus());
			// A second reset is refused.
			assertEquals(10682815, leader.call(197054, CG_GuildStageResetReq.newBuilder().setCallback(1).build(), GC_GuildStageResetRes.parser()).getResult());
		}
	}
}
