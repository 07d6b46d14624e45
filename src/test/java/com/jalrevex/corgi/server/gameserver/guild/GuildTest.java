/*
 * Exercises the guild requests against the seeded guild, mixing seeded players who log in with
 * fresh players who enter by quick join. Public static helpers for logging in a seeded id,
 * creating a quick-joined member and sending GM commands are also used by the guild stage tests.
 * Test order is not fixed, so tests that change shared guild state put it back: the auto-enter
 * flag is switched on again and leadership is transferred back to the seeded leader. Each step
 * checks one result code, with refusals shown by a different code from the accepted call.
 */
package com.jalrevex.corgi.server.gameserver.guild;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.*;
import com.jalrevex.corgi.server.gameserver.GameSuite;
import com.jalrevex.corgi.server.gameserver.PlayerClient;
import com.jalrevex.corgi.server.purchaseserver.PurchaseServerTest;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The guild requests on the suite stack. Guild 22000 (leader 22001, member 22002) is a row of
 * src/test/resources/suite/guild.sql, loaded before the game server starts; new players join it by
 * quick join.
 */
public class GuildTest
{
	/**
	 * The guild id expected in quick join, query and view answers; it must match the seeded row.
	 */
	public static final int	GUILD	= 22000;
	/**
	 * Seeded leader; tests that hand over leadership end by transferring it back to this id.
	 */
	public static final int	LEADER	= 22001;
	/**
	 * Seeded ordinary member, used as the transfer target and as a player who must not have leader
	 * rights.
	 */
	public static final int	MEMBER	= 22002;

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/** A seeded player, logged in. */
	public static PlayerClient seeded(int playerId) throws Exception
	{
		// Each call opens its own connection on the game port; the caller owns it and closes it.
		PlayerClient client = new PlayerClient(PlayerClient.GAME_PORT);
		// Login must return the asserted code before initInfo is called.
		assertEquals(1245186, client.login(playerId, "").getResult());
		client.initInfo();
		return client;
	}

	/** A new player who joined the guild by quick join (196978). */
	public static PlayerClient member() throws Exception
	{
		// Quick join only lands in GUILD while the guild allows auto-enter, which is why the
		// review test switches it back on.
		PlayerClient client = PlayerClient.newPlayer();
		GC_GuildQuickJoinRes join = client.call(196978, CG_GuildQuickJoinReq.newBuilder().setCallback(1).build(), GC_GuildQuickJoinRes.parser());
		assertEquals(1245555, join.getResult());
		assertEquals(GUILD, join.getGuildMiniInfo().getGuildId());
		return client;
	}

	/** A GM command of the manage server's GM port for area 1. */
	public static void gm(String command) throws Exception
	{
		// The area is appended to every command, and a nonzero retCode fails the test with the
		// full answer as its message.
		JSONObject answer = GameSuite.gm(command + "&AREA=1");
		assertEquals(0, answer.getInt("retCode"), answer.toString());
	}

	static GC_GuildQueryRes query(PlayerClient client) throws Exception
	{
		// Query and member list both use callback 1; each helper returns the raw answer so callers
		// can check refusal codes too.
		return client.call(196968, CG_GuildQueryReq.newBuilder().setCallback(1).build(), GC_GuildQueryRes.parser());
	}

	static GC_GuildQueryMemberRes members(PlayerClient client) throws Exception
	{
		return client.call(197002, CG_GuildQueryMemberReq.newBuilder().setCallback(1).build(), GC_GuildQueryMemberRes.parser());
	}

	@Test
	void queryMembersViewAndRankList() throws Exception
	{
		// The outsider is a fresh player in no guild, used to show which requests need membership.
		try (PlayerClient leader = seeded(LEADER); PlayerClient outsider = PlayerClient.newPlayer())
		{
			GC_GuildQueryRes query = query(leader);
			assertEquals(1245545, query.getResult());
			assertEquals(GUILD, query.getGuildMiniInfo().getGuildId());
			assertEquals(LEADER, query.getGuildMiniInfo().getGuildLeaderPlayerId());
			// The outsider's guild query is refused with a code that also appears after the joiner
			// quits in the review test.
			assertEquals(5439849, query(outsider).getResult());

			GC_GuildQueryMemberRes members = members(leader);
			assertEquals(1245579, members.getResult());
			assertTrue(members.getGuildMemberInfosList().stream().anyMatch(m -> m.getPlayerId() == MEMBER));
			assertEquals(5439883, members(outsider).getResult());

			GC_GuildViewSimpleRes view = outsider.call(196980, CG_GuildViewSimpleReq.newBuilder().setCallback(1).setGuildId(GUILD).build(), GC_GuildViewSimpleRes.parser());
			assertEquals(1245557, view.getResult());
			assertTrue(view.getGuildInfoSimple().getMembersList().stream().anyMatch(m -> m.getPlayerId() == LEADER));
			// Viewing 22999, an id with no seeded guild, gets its own code.
			assertEquals(5439861, outsider.call(196980, CG_GuildViewSimpleReq.newBuilder().setCallback(1).setGuildId(22999).build(), GC_GuildViewSimpleRes.parser()).getResult());

			GC_GuildQueryRankListRes ranks = outsider.call(196982, CG_GuildQueryRankListReq.newBuilder().setCallback(1).build(), GC_GuildQueryRankListRes.parser());
			assertEquals(1245559, ranks.getResult());
			assertTrue(ranks.getGuildRankRecordsList().stream().anyMatch(r -> r.getGuildId() == GUILD));
			// Ranks must run 1, 2, 3 with no gaps in the order returned: record 0 has rank 1,
			// record 1 rank 2, and so on.
			for (int i = 0; i < ranks.getGuildRankRecordsCount(); i++)
				assertEquals(i + 1, ranks.getGuildRankRecords(i).getRank());
		}
	}

	@Test
	void leaderSetsAnnouncementAndDeclaration() throws Exception
	{
		try (PlayerClient leader = seeded(LEADER); PlayerClient member = seeded(MEMBER))
		{
			// The leader may set the announcement while the seeded member is refused.
			assertEquals(1245547, leader.call(196970, CG_GuildSetAnnouncementReq.newBuilder().setCallback(1).setAnnouncement("Train at dawn").build(), GC_GuildSetAnnouncementRes.parser()).getResult());
			assertEquals(6488427, member.call(196970, CG_GuildSetAnnouncementReq.newBuilder().setCallback(1).setAnnouncement("Sleep in").build(), GC_GuildSetAnnouncementRes.parser()).getResult());
			assertEquals(1245571, leader.call(196994, CG_GuildSetDeclarationReq.newBuilder().setCallback(1).setDeclaration("Corgis welcome").build(), GC_GuildSetDeclarationRes.parser()).getResult());
			// A 101-character declaration is refused, so the earlier short one stays in place for
			// the query below.
			assertEquals(8585603, leader.call(196994, CG_GuildSetDeclarationReq.newBuilder().setCallback(1).setDeclaration("x".repeat(101)).build(), GC_GuildSetDeclarationRes.parser()).getResult());
			// Reading through the member shows the texts are stored for the guild, not just echoed
			// to the leader.
			CommonGuild.GuildMiniInfo info = query(member).getGuildMiniInfo();
			assertEquals("Train at dawn", info.getGuildAnnouncement());
			assertEquals("Corgis welcome", info.getGuildDeclaration());

		}
	}

	/**
	 * Returns only the result code of the auto-enter switch, for the given client.
	 */
	static int autoEnter(PlayerClient client, boolean allow) throws Exception
	{
		return client.call(197014, CG_GuildSetAutoEnterReq.newBuilder().setCallback(1).setAllowAutoEnter(allow).build(), GC_GuildSetAutoEnterRes.parser()).getResult();
	}

	@Test
	void quickJoinQuitAutoEnterApplyAndReview() throws Exception
	{
		// The joiner already belongs to the guild through quick join; the applicant is a fresh
		// player who will apply instead.
		try (PlayerClient leader = seeded(LEADER); PlayerClient joiner = member(); PlayerClient applicant = PlayerClient.newPlayer())
		{
			// A second quick join by a player already in the guild is refused.
			assertEquals(6488435, joiner.call(196978, CG_GuildQuickJoinReq.newBuilder().setCallback(1).build(), GC_GuildQuickJoinRes.parser()).getResult());
			// A plain member may not switch auto-enter.
			assertEquals(6488471, autoEnter(joiner, false));
			// The leader is refused quitting, while the joiner may quit.
			assertEquals(6488457, leader.call(197000, CG_GuildQuitReq.newBuilder().setCallback(1).build(), GC_GuildQuitRes.parser()).getResult());
			assertEquals(1245577, joiner.call(197000, CG_GuildQuitReq.newBuilder().setCallback(1).build(), GC_GuildQuitRes.parser()).getResult());
			// After quitting, the joiner gets the same query code as an outsider.
			assertEquals(5439849, query(joiner).getResult());

			// with auto-enter off an application waits for review
			assertEquals(1245591, autoEnter(leader, false));
			assertTrue(!query(leader).getGuildMiniInfo().getGuildAllowAutoEnter());
			// With auto-enter off, quick join is refused.
			assertEquals(7537011, joiner.call(196978, CG_GuildQuickJoinReq.newBuilder().setCallback(1).build(), GC_GuildQuickJoinRes.parser()).getResult());
			// An application to a guild id with no row is refused.
			assertEquals(8585585, applicant.call(196976, CG_GuildApplyReq.newBuilder().setCallback(1).setGuildId(22999).build(), GC_GuildApplyRes.parser()).getResult());
			GC_GuildApplyRes apply = applicant.call(196976, CG_GuildApplyReq.newBuilder().setCallback(1).setGuildId(GUILD).build(), GC_GuildApplyRes.parser());
			assertEquals(1245553, apply.getResult());
			assertTrue(apply.getGuildRecord().getUnderApply());
			// The joiner has no pending application, so reviewing him is refused; the applicant's
			// application is accepted with refuse false.
			assertEquals(9634191, leader.call(197006, CG_GuildReviewApplyReq.newBuilder().setCallback(1).setPlayerId(joiner.playerId).build(), GC_GuildReviewApplyRes.parser()).getResult());
			assertEquals(1245583, leader.call(197006, CG_GuildReviewApplyReq.newBuilder().setCallback(1).setPlayerId(applicant.playerId).setRefuse(false).build(), GC_GuildReviewApplyRes.parser()).getResult());
			assertEquals(GUILD, query(applicant).getGuildMiniInfo().getGuildId());
			// Auto-enter goes back on so member() in other tests can still quick join; if an
			// assertion above fails, the flag stays off.
			assertEquals(1245591, autoEnter(leader, true));
		}
	}

	@Test
	void messagesAndNews() throws Exception
	{
		try (PlayerClient leader = seeded(LEADER); PlayerClient joiner = member())
		{
			assertEquals(1245563, joiner.call(196986, CG_GuildAddMsgReq.newBuilder().setCallback(1).setMsg("Hello guild").build(), GC_GuildAddMsgRes.parser()).getResult());
			// A 101-character message is refused, like the long declaration.
			assertEquals(8585595, joiner.call(196986, CG_GuildAddMsgReq.newBuilder().setCallback(1).setMsg("y".repeat(101)).build(), GC_GuildAddMsgRes.parser()).getResult());
			GC_GuildQueryMsgRes msgs = leader.call(196984, CG_GuildQueryMsgReq.newBuilder().setCallback(1).build(), GC_GuildQueryMsgRes.parser());
			assertEquals(1245561, msgs.getResult());
			// The leader sees the joiner's message, matched by both sender id and text.
			assertTrue(msgs.getGuildMsgsList().stream().anyMatch(m -> m.getPlayerId() == joiner.playerId && m.getMsg().equals("Hello guild")));
			// the quick join made news
			GC_GuildQueryNewsRes news = leader.call(196992, CG_GuildQueryNewsReq.newBuilder().setCallback(1).build(), GC_GuildQueryNewsRes.parser());
			assertEquals(1245569, news.getResult());
			// No news is added in this test itself, so the count relies on the quick join done by
			// member().
			assertTrue(news.getGuildNewsCount() > 0);
		}
	}

	@Test
	void rolesTransferAndRename() throws Exception
	{
		// All three are members at once, so roles and leadership can be moved between them within
		// one test.
		try (PlayerClient leader = seeded(LEADER); PlayerClient member = seeded(MEMBER); PlayerClient joiner = member())
		{
			// the leader makes the joiner an elder, which stays, then a member again
			assertEquals(1245589, leader.call(197012, CG_GuildSetPlayerRoleReq.newBuilder().setCallback(1).setPlayerId(joiner.playerId).setRoleId(2).build(),
					GC_GuildSetPlayerRoleRes.parser()).getResult());
			// The member list shows the joiner with role id 2 after the change.
			assertEquals(2, members(leader).getGuildMemberInfosList().stream().filter(m -> m.getPlayerId() == joiner.playerId).findFirst().get().getRoleId());
			// an elder may not change the role of the leader, who ranks above him
			assertEquals(7537045, joiner.call(197012, CG_GuildSetPlayerRoleReq.newBuilder().setCallback(1).setPlayerId(LEADER).setRoleId(3).build(),
					GC_GuildSetPlayerRoleRes.parser()).getResult());
			// Setting the joiner back to role 3 leaves no changed role for other tests.
			assertEquals(1245589, leader.call(197012, CG_GuildSetPlayerRoleReq.newBuilder().setCallback(1).setPlayerId(joiner.playerId).setRoleId(3).build(),
					GC_GuildSetPlayerRoleRes.parser()).getResult());
			// The leader may not set his own role.
			assertEquals(6488469, leader.call(197012, CG_GuildSetPlayerRoleReq.newBuilder().setCallback(1).setPlayerId(LEADER).setRoleId(2).build(), GC_GuildSetPlayerRoleRes.parser()).getResult());

			GC_GuildQueryTransferMemberRes candidates = leader.call(196996, CG_GuildQueryTransferMemberReq.newBuilder().setCallback(1).build(), GC_GuildQueryTransferMemberRes.parser());
			assertEquals(1245573, candidates.getResult());
			assertTrue(candidates.getGuildTransferMembersList().stream().anyMatch(m -> m.getPlayerId() == MEMBER));
			// A non-leader asking for transfer candidates is refused, with the same code the
			// former leader gets below.
			assertEquals(6488453, joiner.call(196996, CG_GuildQueryTransferMemberReq.newBuilder().setCallback(1).build(), GC_GuildQueryTransferMemberRes.parser()).getResult());
			GC_GuildTransferRes transfer = leader.call(196998, CG_GuildTransferReq.newBuilder().setCallback(1).setDestPlayer(MEMBER).build(), GC_GuildTransferRes.parser());
			assertEquals(1245575, transfer.getResult());
			assertEquals(MEMBER, transfer.getGuildMiniInfo().getGuildLeaderPlayerId());
			// Right after the handover the old leader can no longer transfer.
			assertEquals(6488453, leader.call(196998, CG_GuildTransferReq.newBuilder().setCallback(1).setDestPlayer(joiner.playerId).build(), GC_GuildTransferRes.parser()).getResult());
			// The member transfers leadership back to LEADER, which the rename below and other
			// tests rely on.
			assertEquals(1245575, member.call(196998, CG_GuildTransferReq.newBuilder().setCallback(1).setDestPlayer(LEADER).build(), GC_GuildTransferRes.parser()).getResult());

			// renaming costs the leader 200 diamonds, which the GM tool gives
			gm("Cmd_Get_Reward&PLAYERID=" + LEADER + "&REALMONEY=200");
			GC_SetGuildNameRes rename = leader.call(197086, CG_SetGuildNameReq.newBuilder().setCallback(1).setGuildName("CorgiPack").build(), GC_SetGuildNameRes.parser());
			assertEquals(1245663, rename.getResult());
			// The first cost of the rename carries the 200 given by the GM command.
			assertEquals(200, rename.getCostAndRewardAndSync().getCosts(0).getCount());
			assertEquals("CorgiPack", query(member).getGuildMiniInfo().getGuildName());
			// The member, no longer leader, may not rename.
			assertEquals(9634271, member.call(197086, CG_SetGuildNameReq.newBuilder().setCallback(1).setGuildName("MemberPack").build(), GC_SetGuildNameRes.parser()).getResult());
		}
	}

	@Test
	void constructionTasks() throws Exception
	{
		try (PlayerClient member = seeded(MEMBER))
		{
			// the member entered the guild a day ago, past the construction wait; the GM tool gives what the tasks cost
			gm("Cmd_Get_Reward&PLAYERID=" + MEMBER + "&GAMEMONEY=1000&REALMONEY=10");
			GC_QueryConstructionTaskRes query = member.call(197016, CG_QueryConstructionTaskReq.newBuilder().setCallback(1).build(), GC_QueryConstructionTaskRes.parser());
			assertEquals(1245593, query.getResult());
			// The first offered task is used throughout, and the current construction is kept to
			// check the increase.
			CommonGuild.ConstructionTask task = query.getConstructionInfo().getTasks(0);
			int construction = query.getConstructionInfo().getGuildConstruction();

			assertEquals(1245595, accept(member, task).getResult());
			assertEquals(1245597, member.call(197020, CG_GiveUpConstructionTaskReq.newBuilder().setCallback(1).setTaskId(task.getTaskId()).setTaskIndex(task.getTaskIndex()).build(),
					GC_GiveUpConstructionTaskRes.parser()).getResult());
			// Giving up a task that was already given up is refused.
			assertEquals(7537053, member.call(197020, CG_GiveUpConstructionTaskReq.newBuilder().setCallback(1).setTaskId(task.getTaskId()).setTaskIndex(task.getTaskIndex()).build(),
					GC_GiveUpConstructionTaskRes.parser()).getResult());

			// paid with what the task's item asks for, not one more
			assertEquals(1245595, accept(member, task).getResult());
			// Offering one more than the task's cost count is refused; only the exact count is
			// accepted.
			assertEquals(11731359, complete(member, task, task.getCosts().getCount() + 1).getResult());
			GC_CompleteConstructionTaskRes complete = complete(member, task, task.getCosts().getCount());
			assertEquals(1245599, complete.getResult());
			assertEquals(task.getCosts().getId(), complete.getCostAndRewardAndSync().getCosts(0).getId());
			// Construction grows by exactly the task's value: for example 100 before plus a task
			// value of 5 gives 105.
			assertEquals(construction + task.getGuildConstruct(), complete.getConstructionInfo().getGuildConstruction());
			// The stored guild row must show at least one completed construction task, found
			// through awaitRow.
			assertTrue(PurchaseServerTest.awaitRow("select guild_id from corgi_game_1.guild where guild_id = " + GUILD + " and guild_accomplish_construct_count > 0"));

			GC_RefreshConstructionTaskRes refresh = member.call(197024, CG_RefreshConstructionTaskReq.newBuilder().setCallback(1).build(), GC_RefreshConstructionTaskRes.parser());
			assertEquals(1245601, refresh.getResult());
			assertTrue(refresh.getConstructionInfo().getTasksCount() > 0);
		}
	}

	static GC_AcceptConstructionTaskRes accept(PlayerClient client, CommonGuild.ConstructionTask task) throws Exception
	{
		return client.call(197018, CG_AcceptConstructionTaskReq.newBuilder().setCallback(1).setTaskId(task.getTaskId()).setTaskIndex(task.getTaskIndex()).build(),
				GC_AcceptConstructionTaskRes.parser());
	}

	static GC_CompleteConstructionTaskRes complete(PlayerClient client, CommonGuild.ConstructionTask task, int count) throws Exception
	{
		return client.call(197022, CG_CompleteConstructionTaskReq.newBuilder().setCallback(1).setTaskId(task.getTaskId()).setTaskIndex(task.getTaskIndex())
				.addCosts(CommonProtocols.Cost.newBuilder().setId(task.getCosts().getId()).setCount(count)).build(), GC_CompleteConstructionTaskRes.parser());
	}

	@Test
	void publicAndPrivateShops() throws Exception
	{
		try (PlayerClient joiner = member())
		{
			// The joiner is a fresh member, so the shops start with nothing bought.
			GC_QueryGuildPublicShopRes shop = joiner.call(197026, CG_QueryGuildPublicShopReq.newBuilder().setCallback(1).build(), GC_QueryGuildPublicShopRes.parser());
			assertEquals(1245603, shop.getResult());
			int goodsId = shop.getGuildPublicGoods(0).getGooodsId();
			GC_BuyGuildPublicGoodsRes buy = joiner.call(197028, CG_BuyGuildPublicGoodsReq.newBuilder().setCallback(1).setGoodsId(goodsId).build(), GC_BuyGuildPublicGoodsRes.parser());
			assertEquals(1245605, buy.getResult());
			// The first cost of the public purchase carries the asserted id.
			assertEquals(-16777215, buy.getCostAndRewardAndSync().getCosts(0).getId());
			// The same public goods can be bought only once here.
			assertEquals(7537061, joiner.call(197028, CG_BuyGuildPublicGoodsReq.newBuilder().setCallback(1).setGoodsId(goodsId).build(), GC_BuyGuildPublicGoodsRes.parser()).getResult());

			GC_QueryGuildPrivateShopRes privateShop = joiner.call(197030, CG_QueryGuildPrivateShopReq.newBuilder().setCallback(1).build(), GC_QueryGuildPrivateShopRes.parser());
			assertEquals(1245607, privateShop.getResult());
			int privateId = privateShop.getGuildPrivateGoods(0).getGooodsId();
			GC_BuyGuildPrivateGoodsRes buyPrivate = joiner.call(197032, CG_BuyGuildPrivateGoodsReq.newBuilder().setCallback(1).setGoodsId(privateId).setGoodsCount(5).build(),
					GC_BuyGuildPrivateGoodsRes.parser());
			assertEquals(1245609, buyPrivate.getResult());
			// After buying five, the goods record shows five bought and the reward holds five
			// consumables.
			assertEquals(5, buyPrivate.getGoods().getBuyCount());
			assertEquals(5, buyPrivate.getCostAndRewardAndSync().getReward().getConsumables(0).getAmount());
			// Buying one more of the same private goods is refused.
			assertEquals(13828521, joiner.call(197032, CG_BuyGuildPrivateGoodsReq.newBuilder().setCallback(1).setGoodsId(privateId).setGoodsCount(1).build(),
					GC_BuyGuildPrivateGoodsRes.parser()).getResult());
		}
	}

	@Test
	void guildTaskDiceAndRefresh() throws Exception
	{
		try (PlayerClient joiner = member(); PlayerClient outsider = PlayerClient.newPlayer())
		{
			GC_QueryGuildTaskRes task = joiner.call(197038, CG_QueryGuildTaskReq.newBuilder().setCallback(1).build(), GC_QueryGuildTaskRes.parser());
			assertEquals(1245615, task.getResult());
			assertTrue(task.getGuildTaskInfo().getTaskId() > 0);
			// A die roll returns three results and leaves one free roll recorded in the answer.
			GC_DiceRes dice = joiner.call(197040, CG_DiceReq.newBuilder().setCallback(1).build(), GC_DiceRes.parser());
			assertEquals(1245617, dice.getResult());
			assertEquals(3, dice.getGuildTaskInfo().getLastDiceResultsCount());
			assertEquals(1, dice.getGuildTaskInfo().getFreeDiceCount());
			// The outsider, in no guild, is refused both the roll and the task refresh.
			assertEquals(5439921, outsider.call(197040, CG_DiceReq.newBuilder().setCallback(1).build(), GC_DiceRes.parser()).getResult());
			// the free dice is spent: the next one costs 20 diamonds, which the GM tool gives
			gm("Cmd_Get_Reward&PLAYERID=" + joiner.playerId + "&REALMONEY=20");
			GC_DiceRes paid = joiner.call(197040, CG_DiceReq.newBuilder().setCallback(1).build(), GC_DiceRes.parser());
			assertEquals(1245617, paid.getResult());
			assertEquals(20, paid.getCostAndRewardAndSync().getCosts(0).getCount());
			GC_RefreshGuildTaskRes refresh = joiner.call(197042, CG_RefreshGuildTaskReq.newBuilder().setCallback(1).build(), GC_RefreshGuildTaskRes.parser());
			assertEquals(1245619, refresh.getResult());
			// The refresh starts the new task's progress from 0.
			assertEquals(0, refresh.getGuildTaskInfo().getDoingTaskProgress());
			assertEquals(5439923, outsider.call(197042, CG_RefreshGuildTaskReq.newBuilder().setCallback(1).build(), GC_RefreshGuildTaskRes.parser()).getResult());
		}
	}
}
