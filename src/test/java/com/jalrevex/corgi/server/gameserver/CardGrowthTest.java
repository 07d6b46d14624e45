/*
 * Drives the card-growth handlers of the game server over the client port, one new player per
 * test. GM commands on the manage server give rewards and set levels where a request needs them.
 * Each test checks result codes, then the costs summed from the reply's CostAndRewardAndSync, then
 * the player fetched again, so the reply and the stored player must agree. Two tests work on the
 * game database directly: one writes a player and his diner row before his first login, the other
 * waits for asynchronous writes and restarts the game server so the avatars load again.
 */
package com.jalrevex.corgi.server.gameserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Card growth on the suite stack: skill level-up, meridians, dans, beasts, illusions and hired
 * diners, each through its request on the game port, with the data of config/client.
 */
class CardGrowthTest
{
	/**
	 * The cost id that the tests sum as money; cost() matches ids exactly, so money charged under
	 * any other id sums to zero here.
	 */
	static final int	MONEY	= -16777215;

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/** A GM command on the manage server's GM port, for the player's area 1; it must succeed. */
	static void gm(String command) throws Exception
	{
		// The reply of GameSuite.gm must carry "Success" in retMsg. AREA=1 is appended to every
		// command, and the command is also the failure message.
		assertEquals("Success", GameSuite.gm(command + "&AREA=1").getString("retMsg"), command);
	}

	static int cost(CommonProtocols.CostAndRewardAndSync sync, int id)
	{
		// Adds up every cost entry with this id, so split entries are summed and an absent id
		// gives 0.
		return sync.getCostsList().stream().filter(cost -> cost.getId() == id).mapToInt(CommonProtocols.Cost::getCount).sum();
	}

	@Test
	void skillLevelUpConsumesTheGivenSkills() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// Counting the player's own, three skills are held afterwards: the level-up below
			// consumes two and leaves one, as the count at the end checks.
			gm("Cmd_Get_Reward&PLAYERID=" + client.playerId + "&SKILL=838860801&AMOUNT=2");
			List<CommonProtocols.Skill> skills = client.player().getSkillsList();
			String target = skills.get(0).getGuid();
			GameProtocolsForClient.CG_SkillLevelUpReq.Builder req = GameProtocolsForClient.CG_SkillLevelUpReq.newBuilder().setCallback(1).setSkillGUID(target);

			// a skill cannot consume itself
			GameProtocolsForClient.GC_SkillLevelUpRes refused = client.call(196614, req.clone().addDestroyskillGUIDs(target).build(),
					GameProtocolsForClient.GC_SkillLevelUpRes.parser());
			assertEquals(8585223, refused.getResult());

			// req now gets the GUIDs of the other two skills, and consuming them takes the target
			// to level 2 for 100 money.
			GameProtocolsForClient.GC_SkillLevelUpRes res = client.call(196614,
					req.addDestroyskillGUIDs(skills.get(1).getGuid()).addDestroyskillGUIDs(skills.get(2).getGuid()).build(),
					GameProtocolsForClient.GC_SkillLevelUpRes.parser());
			assertEquals(1245191, res.getResult());
			assertEquals(2, res.getSkill().getLevelAttrib().getLevel());
			assertEquals(100, cost(res.getCostAndRewardAndSync(), MONEY));
			assertEquals(1, client.player().getSkillsCount());
		}
	}

	/**
	 * Rolls meridian 1 on the given avatar and returns the reply; both the meridian test and the
	 * reload test use it.
	 */
	static GameProtocolsForClient.GC_ChangeMeridianRes changeMeridian(PlayerClient client, String avatarGuid) throws Exception
	{
		return client.call(196628, GameProtocolsForClient.CG_ChangeMeridianReq.newBuilder().setCallback(2).setMeridianId(1).setAvatarGuid(avatarGuid).build(),
				GameProtocolsForClient.GC_ChangeMeridianRes.parser());
	}

	@Test
	void meridianRollsAndSavesABuff() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			String avatar = client.player().getAvatars(0).getGuid();
			// meridians open at player level 3
			assertEquals(11730965, changeMeridian(client, avatar).getResult());
			// Once the GM sets the level, the same request succeeds in the next step.
			gm("Cmd_Set_Level&PLAYERID=" + client.playerId + "&PLAYERLEVEL=3");

			// the first roll is saved at once; a later one waits for the save
			GameProtocolsForClient.GC_ChangeMeridianRes first = changeMeridian(client, avatar);
			assertEquals(1245205, first.getResult());
			assertEquals(100, cost(first.getCostAndRewardAndSync(), MONEY));
			GameProtocolsForClient.CG_SaveMeridianReq save = GameProtocolsForClient.CG_SaveMeridianReq.newBuilder().setCallback(3).setMeridianId(1)
					.setAvatarGuid(avatar).setSaveOrNot(true).build();
			assertEquals(7536663, client.call(196630, save, GameProtocolsForClient.GC_SaveMeridianRes.parser()).getResult());

			GameProtocolsForClient.GC_ChangeMeridianRes second = changeMeridian(client, avatar);
			// times counts the rolls made on this meridian, so the second roll reports 2 and must
			// bring a buff other than the first.
			assertEquals(2, second.getTimes());
			assertNotEquals(first.getBuffId(), second.getBuffId());
			GameProtocolsForClient.GC_SaveMeridianRes saved = client.call(196630, save, GameProtocolsForClient.GC_SaveMeridianRes.parser());
			assertEquals(1245207, saved.getResult());
			assertEquals(second.getBuffId(), saved.getBuffId());
			// The saved buff shows on the player fetched anew, not only in the save reply.
			assertEquals(second.getBuffId(), client.player().getAvatars(0).getMeridianData(0).getBufferId());
		}
	}

	static GameProtocolsForClient.GC_DanAttributeRefreshRes refreshDan(PlayerClient client, String guid, Integer... groups) throws Exception
	{
		// The varargs become the groups to redraw in a single request.
		return client.call(196956, GameProtocolsForClient.CG_DanAttributeRefreshReq.newBuilder().setCallback(5).setGuid(guid)
				.addAllAttributeGroupIds(List.of(groups)).build(), GameProtocolsForClient.GC_DanAttributeRefreshRes.parser());
	}

	@Test
	void danBreaksThroughAndRefreshesItsAttributeGroups() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// the new player's dan of config/client/InitPlayerConfig.xml, level 5
			String dan = client.player().getDans(0).getGuid();
			GameProtocolsForClient.CG_DanBreakthoughtReq breakthrough = GameProtocolsForClient.CG_DanBreakthoughtReq.newBuilder().setCallback(4).setGuid(dan).build();
			GameProtocolsForClient.GC_DanBreakthoughtRes res = client.call(196954, breakthrough, GameProtocolsForClient.GC_DanBreakthoughtRes.parser());
			assertEquals(1245531, res.getResult());
			assertEquals(1, res.getDan().getBreakthoughtLevel());
			assertEquals(1000, cost(res.getCostAndRewardAndSync(), MONEY));
			// one group per breakthrough level plus one
			assertEquals(2, res.getDan().getAttributesCount());
			// the config's highest breakthrough is 1
			assertEquals(8585563, client.call(196954, breakthrough, GameProtocolsForClient.GC_DanBreakthoughtRes.parser()).getResult());

			// Twenty of item 117440513 pay for the redraws: each redrawn group costs one item and
			// 500 money, and the loop below may redraw several times.
			gm("Cmd_Get_Reward&PLAYERID=" + client.playerId + "&CONSUMABLE=117440513&AMOUNT=20");
			List<Integer> groups = res.getDan().getAttributesList();
			// the groups are drawn at random: redraw the first until the two differ
			while (groups.get(0).equals(groups.get(1)))
				groups = refreshDan(client, dan, groups.get(0)).getDan().getAttributesList();
			GameProtocolsForClient.GC_DanAttributeRefreshRes refreshed = refreshDan(client, dan, groups.get(0), groups.get(1));
			assertEquals(1245533, refreshed.getResult());
			// Costs scale with the groups redrawn: 2 groups come to 2 × 500 = 1000 money and 2
			// items.
			assertEquals(2 * 500, cost(refreshed.getCostAndRewardAndSync(), MONEY));
			assertEquals(2, cost(refreshed.getCostAndRewardAndSync(), 117440513));
			assertEquals(refreshed.getDan().getAttributesList(), client.player().getDans(0).getAttributesList());

			int group = refreshed.getDan().getAttributes(0);
			// Naming one group twice in a request is refused.
			assertEquals(9634141, refreshDan(client, dan, group, group).getResult());
		}
	}

	@Test
	void beastIsActivatedFromFragmentsAndBreaksThrough() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			String fragments = "Cmd_Get_Reward&PLAYERID=" + client.playerId + "&CONSUMABLE=117506049&AMOUNT=";
			// Ten fragments, exactly the activation cost, so none are left for the breakthrough
			// below.
			gm(fragments + 10);
			GameProtocolsForClient.CG_ActiveBeastReq activate = GameProtocolsForClient.CG_ActiveBeastReq.newBuilder().setCallback(6).setId(1711276033).build();
			GameProtocolsForClient.GC_ActiveBeastRes active = client.call(197088, activate, GameProtocolsForClient.GC_ActiveBeastRes.parser());
			assertEquals(1245665, active.getResult());
			assertEquals(10, cost(active.getCostAndRewardAndSync(), 117506049));
			String beast = active.getCostAndRewardAndSync().getReward().getBeasts(0).getGuid();
			// Activating the same beast a second time is refused.
			assertEquals(7537121, client.call(197088, activate, GameProtocolsForClient.GC_ActiveBeastRes.parser()).getResult());

			GameProtocolsForClient.CG_BeastBreakthoughtReq breakthrough = GameProtocolsForClient.CG_BeastBreakthoughtReq.newBuilder().setCallback(7).setGuid(beast).build();
			// 20 fragments are wanted, none are left
			GameProtocolsForClient.GC_BeastBreakthoughtRes short_ = client.call(197094, breakthrough, GameProtocolsForClient.GC_BeastBreakthoughtRes.parser());
			assertEquals(11731431, short_.getResult());
			// The refusal names the missing cost id in NotEnoughCost.
			assertEquals(117506049, short_.getCostAndRewardAndSync().getNotEnoughCost().getId());

			// Twenty more fragments meet the breakthrough's need.
			gm(fragments + 20);
			GameProtocolsForClient.GC_BeastBreakthoughtRes res = client.call(197094, breakthrough, GameProtocolsForClient.GC_BeastBreakthoughtRes.parser());
			assertEquals(1245671, res.getResult());
			assertEquals(1, res.getBeast().getBreakthoughtLevel());
			assertEquals(1, client.player().getBeasts(0).getBreakthoughtLevel());
		}
	}

	@Test
	void illusionsAreActivatedAndUsed() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			GameProtocolsForClient.GC_QueryIllusionRes query = client.call(196886, GameProtocolsForClient.CG_QueryIllusionReq.newBuilder().setCallback(8).build(),
					GameProtocolsForClient.GC_QueryIllusionRes.parser());
			assertEquals(1245463, query.getResult());
			// The first illusion avatar lists two illusions, which the steps below activate one at
			// a time.
			assertEquals(2, query.getIllusionData().getIllusionAvatars(0).getIllusionsCount());

			GameProtocolsForClient.CG_ActivateIllusionReq activate = GameProtocolsForClient.CG_ActivateIllusionReq.newBuilder().setCallback(9).setAvatarId(50331649)
					.setIllusionId(1).setType(1).build();
			GameProtocolsForClient.GC_ActivateIllusionRes active = client.call(196888, activate, GameProtocolsForClient.GC_ActivateIllusionRes.parser());
			assertEquals(1245465, active.getResult());
			assertEquals(100, cost(active.getCostAndRewardAndSync(), MONEY));
			// Activation gives illusion 1 an end time in the future. Sending the same request
			// again is refused.
			assertTrue(active.getIllusionAvatar().getIllusions(0).getEndTime() > System.currentTimeMillis());
			assertEquals(9634073, client.call(196888, activate, GameProtocolsForClient.GC_ActivateIllusionRes.parser()).getResult());

			// One builder serves three requests: a clone for the refused illusion 2, then illusion
			// 1, then type 2 with illusion 2 for the cancel.
			GameProtocolsForClient.CG_IllusionReq.Builder use = GameProtocolsForClient.CG_IllusionReq.newBuilder().setCallback(10).setAvatarId(50331649).setType(1)
					.setUseStatu(2);
			// illusion 2 is not activated yet
			assertEquals(10682651, client.call(196890, use.clone().setIllusionId(2).build(), GameProtocolsForClient.GC_IllusionRes.parser()).getResult());
			GameProtocolsForClient.GC_IllusionRes used = client.call(196890, use.setIllusionId(1).build(), GameProtocolsForClient.GC_IllusionRes.parser());
			assertEquals(1245467, used.getResult());
			assertEquals(2, used.getIllusionAvatar().getIllusions(0).getUseStatus());

			GameProtocolsForClient.CG_ActivateAndIllusionReq both = GameProtocolsForClient.CG_ActivateAndIllusionReq.newBuilder().setCallback(11).setAvatarId(50331649)
					.setIllusionId(2).build();
			GameProtocolsForClient.GC_ActivateAndIllusionRes res = client.call(196892, both, GameProtocolsForClient.GC_ActivateAndIllusionRes.parser());
			assertEquals(1245469, res.getResult());
			// The combined request pays 10 of cost id -16777214, not of MONEY.
			assertEquals(10, cost(res.getCostAndRewardAndSync(), -16777214));
			// illusion 2 takes the use from illusion 1
			assertEquals(1, res.getIllusionAvatar().getIllusions(0).getUseStatus());
			assertEquals(2, res.getIllusionAvatar().getIllusions(1).getUseStatus());
			// cancelling the whole use of illusion 2 frees it
			GameProtocolsForClient.GC_IllusionRes cancelled = client.call(196890, use.setType(2).setIllusionId(2).build(), GameProtocolsForClient.GC_IllusionRes.parser());
			assertEquals(1245467, cancelled.getResult());
			// After the cancel, illusion 2 is back to status 1, and the combined request for it is
			// now refused.
			assertEquals(1, cancelled.getIllusionAvatar().getIllusions(1).getUseStatus());
			assertEquals(9634077, client.call(196892, both, GameProtocolsForClient.GC_ActivateAndIllusionRes.parser()).getResult());
		}
	}

	static Connection gameDb() throws Exception
	{
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", "");
	}

	/**
	 * A new account whose player is made by hand before he is loaded: a player row of level 10
	 * with 5000 money (flag 1: loaded as he is), none of the rows a new player gets.
	 */
	static int handMadePlayer() throws Exception
	{
		int playerId = PlayerClient.newAccount();
		try (Connection db = gameDb())
		{
			// Only these columns are set, and every other column takes its table default.
			db.createStatement().executeUpdate("insert into player (player_id, player_level, game_money, flag, create_time) values (" + playerId + ", 10, 5000, 1, now())");
		}
		return playerId;
	}

	@Test
	void hiredDinerIsRenewed() throws Exception
	{
		// a player holds a diner through his diner_info row (nothing hires one): diner 1 of quality
		// type 1, hired an hour ago for a day; the offer of type 1 (diner 1) was refreshed a second ago
		int playerId = handMadePlayer();
		long now = System.currentTimeMillis();
		// Hired an hour ago for a day, so end lies 23 hours from now; a renewal must add its 24
		// hours to end, not to now.
		long hired = now - 3600000L;
		long end = hired + 24 * 3600000L;
		CommonProtocols.HireDinerData diners = CommonProtocols.HireDinerData.newBuilder().addHireDiners(CommonProtocols.HiredDiner.newBuilder().setDinerId(1)
				.setQualityType(1).setAvatarGuid(UUID.randomUUID().toString()).setHireTime(hired).setEndTime(end)).build();
		try (Connection db = gameDb(); PreparedStatement row = db.prepareStatement("insert into diner_info (player_id, hire_diner_data, record_diner_data) values (?, ?, ?)"))
		{
			row.setInt(1, playerId);
			// The hired diners are stored as serialized protobuf bytes, the form the server reads
			// on load.
			row.setBytes(2, diners.toByteArray());
			row.setString(3, "1," + now + "," + (now - 1000) + ",1");
			row.executeUpdate();
		}
		try (PlayerClient client = new PlayerClient(PlayerClient.GAME_PORT))
		{
			// Logs in to the existing player instead of making one, so the server loads the rows
			// written above.
			client.login(playerId, "");
			assertEquals(1, client.player().getHireDinerData().getHireDinersCount());
			GameProtocolsForClient.CG_RenewDinerReq renew = GameProtocolsForClient.CG_RenewDinerReq.newBuilder().setCallback(12).setDinerId(1).setQualityType(1).build();
			GameProtocolsForClient.GC_RenewDinerRes res = client.call(196659, renew, GameProtocolsForClient.GC_RenewDinerRes.parser());
			assertEquals(1245236, res.getResult());
			// end + 24 hours: the renewal extends the old end, and the player fetched again shows
			// the same value.
			assertEquals(end + 24 * 3600000L, res.getHiredDiner().getEndTime());
			assertEquals(1000, cost(res.getCostAndRewardAndSync(), MONEY));
			assertEquals(end + 24 * 3600000L, client.player().getHireDinerData().getHireDiners(0).getEndTime());
			// renewed once since the offer's last refresh already
			assertEquals(8585268, client.call(196659, renew, GameProtocolsForClient.GC_RenewDinerRes.parser()).getResult());
		}
	}

	@Test
	void avatarsGainedLevelledSoldAndGivenMeridiansAreLoadedAgain() throws Exception
	{
		int playerId;
		String levelled;
		int realMoney;
		String withMeridian;
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			playerId = client.playerId;
			// level 3: meridians open, and the player is not made anew on his next load
			gm("Cmd_Set_Level&PLAYERID=" + playerId + "&PLAYERLEVEL=3");
			// Three avatars are added to the player's one, giving the four checked below; the one
			// at index 2 is sold later.
			gm("Cmd_Get_Reward&PLAYERID=" + playerId + "&AVATAR=50331649&AMOUNT=2");
			gm("Cmd_Get_Reward&PLAYERID=" + playerId + "&AVATAR=50331650&AMOUNT=1");
			List<CommonProtocols.Avatar> avatars = client.player().getAvatarsList();
			assertEquals(4, avatars.size());
			levelled = avatars.get(0).getGuid();
			withMeridian = avatars.get(1).getGuid();
			gm("Cmd_Set_Level&PLAYERID=" + playerId + "&AVATARLEVEL=5&GUID=" + levelled);
			assertEquals(1245205, changeMeridian(client, withMeridian).getResult());
			// The sold avatar is named in a Cost by its resource id and its GUID.
			CommonProtocols.Cost sold = CommonProtocols.Cost.newBuilder().setId(50331649).setCount(1).setGuid(avatars.get(2).getGuid()).build();
			assertEquals(1245244, client.call(196667, GameProtocolsForClient.CG_SellItemReq.newBuilder().setCallback(13).addItems(sold).build(),
					GameProtocolsForClient.GC_SellItemRes.parser()).getResult());
			// Kept to compare with real money after the restart.
			realMoney = client.player().getRealMoney();
		}
		// the writes are asynchronous; the sale, the last, empties the basic count of 50331649
		try (Connection db = gameDb())
		{
			// player_db_idx gives the player's index, and its remainder by 10 picks the
			// avatar_basic table: an idx of 23 reads avatar_basic_3.
			ResultSet idx = db.createStatement().executeQuery("select idx from player_db_idx where player_id = " + playerId);
			idx.next();
			String basic = "select count(*) from avatar_basic_" + idx.getInt(1) % 10 + " where resource_id = 50331649 and player_id = " + playerId;
			// Checks every 200 ms for up to 10 seconds until no basic row of 50331649 is left,
			// then asserts the count is 0.
			for (long end = System.currentTimeMillis() + 10000; count(db, basic) != 0 && System.currentTimeMillis() < end;)
				Thread.sleep(200);
			assertEquals(0, count(db, basic));
		}

		// The game server is stopped and started again, so the second login must load the player
		// from what was written.
		GameSuite.stopGame();
		GameSuite.start();
		try (PlayerClient again = new PlayerClient(PlayerClient.GAME_PORT))
		{
			again.login(playerId, "");
			List<CommonProtocols.Avatar> avatars = again.player().getAvatarsList();
			// Four avatars minus the sold one leaves three; the levelled avatar keeps level 5 and
			// the one with a meridian keeps it.
			assertEquals(3, avatars.size());
			assertEquals(5, avatar(avatars, levelled).getLevelAttrib().getLevel());
			assertEquals(1, avatar(avatars, withMeridian).getMeridianDataCount());
			assertEquals(1, avatars.stream().filter(avatar -> avatar.getResourceId() == 50331650).count());
			// kept apart from the player row, loaded with it at start
			assertEquals(realMoney, again.player().getRealMoney());
		}
	}

	static int count(Connection db, String sql) throws Exception
	{
		// Returns the first column of the first row, so the query must return at least one row.
		ResultSet row = db.createStatement().executeQuery(sql);
		row.next();
		return row.getInt(1);
	}

	static CommonProtocols.Avatar avatar(List<CommonProtocols.Avatar> avatars, String guid)
	{
		// orElseThrow fails the test when no avatar with this GUID came back.
		return avatars.stream().filter(avatar -> avatar.getGuid().equals(guid)).findFirst().orElseThrow();
	}
}
