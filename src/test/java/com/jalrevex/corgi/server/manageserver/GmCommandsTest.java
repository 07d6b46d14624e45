/*
 * Exercises the GM commands that reach an area's game server, on the suite started once for the
 * class. Each test logs in fresh players through PlayerClient and calls gm() with key/value pairs.
 * It checks a successful command's effect through the client's own view of the player, the GM
 * query commands, or the account database. It also checks at least one refusal whose message or
 * retCode the command produces. Emails, orders, and system messages carry nanoTime-based titles or
 * ids so that rows left by earlier runs or other tests do not match.
 */
package com.jalrevex.corgi.server.manageserver;

import static com.jalrevex.corgi.server.gameserver.PlayerClient.consumable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.server.gameserver.GameSuite;
import com.jalrevex.corgi.server.gameserver.PlayerClient;
import com.jalrevex.corgi.server.manageserver.gmtools.forward.ErrorCode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The GM commands that the manage server hands to the game server of an area (GM port 8002), on the
 * suite stack, with players logged in through the game port: a good call seen through the client or
 * the tables, and a refusal the command checks.
 */
class GmCommandsTest
{
	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	/** The command with its parameters, each value URL-encoded. */
	static JSONObject gm(String command, Object... keysAndValues) throws Exception
	{
		// The command name is followed directly by "&key=value" pairs, with no '?', which is the
		// path form GameSuite.gm takes. Keys go in as given and only values are encoded. An odd
		// number of arguments throws ArrayIndexOutOfBoundsException on the missing value.
		StringBuilder path = new StringBuilder(command);
		for (int i = 0; i < keysAndValues.length; i += 2)
			path.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(String.valueOf(keysAndValues[i + 1]), StandardCharsets.UTF_8));
		return GameSuite.gm(path.toString());
	}

	/** The id of the group email of this title, -1 when none is listed. */
	static long groupEmailId(String title) throws Exception
	{
		long emailId = -1;
		// The "emails" field holds a JSON array as a string, so it is parsed again. If several
		// emails share the title, the last one listed wins.
		for (Object email : JSONArray.fromObject(gm("Cmd_Query_Group_Email", "AREA", 1).getString("emails")))
			if (((JSONObject) email).getString("title").equals(title))
				emailId = ((JSONObject) email).getLong("emailId");
		return emailId;
	}

	/** An item of config/client/ItemConfig.xml. */
	static final int ITEM = 0x07000001;

	@Test
	void playerLookups() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// "gm" plus the new player's id gives a name unique to this player, so the exact and
			// fuzzy lookups below can find only it.
			String name = "gm" + client.playerId;
			client.call(196736, GameProtocolsForClient.CG_SetPlayerNameReq.newBuilder().setCallback(1).setPlayerName(name).build(),
					GameProtocolsForClient.GC_SetPlayerNameRes.parser());
			// Only a lower bound is checked, since players from other tests stay counted in area
			// 1. Leaving out AREA gives the bad-area message.
			assertTrue(Integer.parseInt(gm("Cmd_Query_Player_Num", "AREA", 1).getString("playerNum")) >= 1);
			assertEquals("Failed bad input Area", gm("Cmd_Query_Player_Num").getString("retMsg"));

			assertEquals(client.playerId, gm("Cmd_Query_PlayerId", "AREA", 1, "PLAYERID", name).getJSONObject("player").getInt("playerId"));
			assertEquals(1, gm("Cmd_Query_PlayerId", "AREA", 1, "PLAYERID", "no such name").getInt("retCode"));

			JSONArray matched = gm("Cmd_Fuzzy_Query_PlayerIdName", "AREA", 1, "FUZZYNAME", name).getJSONArray("players");
			assertTrue(matched.toString().contains("\"playerId\":" + client.playerId));
			assertEquals("matched name is not exist", gm("Cmd_Fuzzy_Query_PlayerIdName", "AREA", 1, "FUZZYNAME", "no such name").getString("retMsg"));

			// "player" is itself a JSON string and is parsed again. 2000000000 is used as an id no
			// player has.
			JSONObject info = JSONObject.fromObject(gm("Cmd_Query_Player_Info", "AREA", 1, "PLAYERID", client.playerId).getString("player"));
			assertEquals(client.playerId, info.getInt("playerId"));
			assertEquals(1, info.getInt("level"));
			assertEquals("Failed bad input playerId or playerName", gm("Cmd_Query_Player_Info", "AREA", 1, "PLAYERID", 2000000000).getString("retMsg"));
		}
	}

	@Test
	void freezeRefusesTheGameAndGagIsListed() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			// The init result reads 1245189 before the freeze and 4390917 while frozen. OPTYPE 2
			// restores 1245189. Without OPTYPE the freeze is refused.
			assertEquals(1245189, client.initInfo().getResult());
			assertEquals("Failed bad input OPType", gm("Cmd_Add_Freeze", "AREA", 1, "PLAYERID", client.playerId).getString("retMsg"));
			assertEquals("Success", gm("Cmd_Add_Freeze", "AREA", 1, "OPTYPE", 1, "PLAYERID", client.playerId, "FREEZETIME", "2099-01-01 00:00:00").getString("retMsg"));
			assertTrue(gm("Cmd_Query_Freeze", "AREA", 1).getJSONArray("freezeInfos").toString().contains("\"playerId\":" + client.playerId));
			assertEquals(4390917, client.initInfo().getResult());
			// The reply is not checked; the next initInfo() result shows the unfreeze took effect.
			gm("Cmd_Add_Freeze", "AREA", 1, "OPTYPE", 2, "PLAYERID", client.playerId);
			assertEquals(1245189, client.initInfo().getResult());

			assertEquals("Success", gm("Cmd_Add_Gag", "AREA", 1, "PLAYERID", client.playerId, "GAGTYPE", 1, "OPRTYPE", 0, "GAGTIME", "2099-01-01 00:00:00").getString("retMsg"));
			assertTrue(gm("Cmd_Query_Gag", "AREA", 1).getJSONArray("gagInfos").toString().contains(String.valueOf(client.playerId)));
			// A gag whose end time lies in the past is refused with retCode 1.
			assertEquals(1, gm("Cmd_Add_Gag", "AREA", 1, "PLAYERID", client.playerId, "GAGTYPE", 1, "OPRTYPE", 0, "GAGTIME", "2000-01-01 00:00:00").getInt("retCode"));
		}
	}

	@Test
	void privateAndGroupEmails() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			String rewards = "[{\"rewardId\":\"FF000001\",\"count\":50}]";
			// The title contains '%' and '+', which gm() encodes, so the stored title must come
			// back unchanged from the private-email query.
			assertEquals(0, gm("Cmd_Send_Email_New", "AREA", 1, "PLAYERID", client.playerId, "TITLE", "hello 100%+", "BODY", "a gift", "REWARDS", rewards).getInt("retCode"));
			JSONObject privateEmails = gm("Cmd_Query_Private_Email", "AREA", 1, "PLAYERID", client.playerId);
			assertEquals(1, privateEmails.getInt("total"));
			assertEquals("hello 100%+", JSONArray.fromObject(privateEmails.getString("emails")).getJSONObject(0).getString("emailTitle"));
			assertEquals("bad rewards format.", gm("Cmd_Send_Email_New", "AREA", 1, "PLAYERID", client.playerId, "REWARDS", "not json").getString("retMsg"));

			// an older group email for level 3 and up, received once the player is of that level
			String ofLevel3 = "level3-" + System.nanoTime();
			assertEquals(0, gm("Cmd_Send_Group_Email_New", "AREA", 1, "MINLEVEL", 3, "MAXLEVEL", 99, "STARTTIME", "2000-01-01 00:00:00", "ENDTIME", "2099-01-01 00:00:00",
					"CREATEPLAYERSTARTTIME", "2000-01-01 00:00:00", "CREATEPLAYERENDTIME", "2099-01-01 00:00:00", "TITLE", ofLevel3, "BODY", "to some", "REWARDS", rewards).getInt("retCode"));
			String title = "group" + System.nanoTime();
			assertEquals(0, gm("Cmd_Send_Group_Email_New", "AREA", 1, "MINLEVEL", 1, "MAXLEVEL", 99, "STARTTIME", "2000-01-01 00:00:00", "ENDTIME", "2099-01-01 00:00:00",
					"CREATEPLAYERSTARTTIME", "2000-01-01 00:00:00", "CREATEPLAYERENDTIME", "2099-01-01 00:00:00", "TITLE", title, "BODY", "to all", "REWARDS", rewards).getInt("retCode"));
			// Looked up by its unique title. -1 would fail the next assertion.
			long emailId = groupEmailId(title);
			assertTrue(emailId >= 0);
			// a player created now gets the group email for all, not the one for players created in 2020
			String of2020 = "created2020-" + System.nanoTime();
			assertEquals(0, gm("Cmd_Send_Group_Email_New", "AREA", 1, "MINLEVEL", 1, "MAXLEVEL", 99, "STARTTIME", "2000-01-01 00:00:00", "ENDTIME", "2099-01-01 00:00:00",
					"CREATEPLAYERSTARTTIME", "2020-01-01 00:00:00", "CREATEPLAYERENDTIME", "2020-01-02 00:00:00", "TITLE", of2020, "BODY", "to some", "REWARDS", rewards).getInt("retCode"));
			try (PlayerClient created = PlayerClient.newPlayer())
			{
				String received = gm("Cmd_Query_Private_Email", "AREA", 1, "PLAYERID", created.playerId).getString("emails");
				assertTrue(received.contains(title));
				assertFalse(received.contains(of2020));
				assertFalse(received.contains(ofLevel3));
				// Raising the new player to level 3 and calling initInfo() delivers the level-3
				// group email. The count check on the next lines shows the email for all levels is
				// not delivered a second time. split with limit -1 keeps a trailing empty part, so
				// one occurrence gives 2 parts and a count of 1.
				assertEquals(0, gm("Cmd_Set_Level", "AREA", 1, "PLAYERID", created.playerId, "PLAYERLEVEL", 3).getInt("retCode"));
				created.initInfo();
				received = gm("Cmd_Query_Private_Email", "AREA", 1, "PLAYERID", created.playerId).getString("emails");
				assertTrue(received.contains(ofLevel3));
				assertEquals(1, received.split(title, -1).length - 1);
			}
			assertEquals(0, gm("Cmd_Delete_Group_Email", "AREA", 1, "EMAILID", groupEmailId(ofLevel3)).getInt("retCode"));
			assertEquals(0, gm("Cmd_Delete_Group_Email", "AREA", 1, "EMAILID", emailId).getInt("retCode"));
			// Deleting the same group email a second time fails with "Delete Failed".
			assertEquals("Delete Failed", gm("Cmd_Delete_Group_Email", "AREA", 1, "EMAILID", emailId).getString("retMsg"));
			assertTrue(!gm("Cmd_Query_Group_Email", "AREA", 1).getString("emails").contains(title));
		}
	}

	@Test
	void rewardCostAndLevelChangeThePlayer() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			int money = client.player().getGameMoney();
			// The GM answer is checked against the player's own money, read through the client
			// before and after: 500 more.
			assertEquals(0, gm("Cmd_Get_Reward", "AREA", 1, "PLAYERID", client.playerId, "GAMEMONEY", 500).getInt("retCode"));
			assertEquals(money + 500, client.player().getGameMoney());
			assertEquals("bad itemId,please enter the correct itemId", gm("Cmd_Get_Reward", "AREA", 1, "PLAYERID", client.playerId, "CONSUMABLE", 5, "AMOUNT", 1).getString("retMsg"));

			// item 07000001 (117440513) given, then two of it taken
			int items = consumable(client.player(), ITEM);
			// 3 given and 2 taken leaves one more than before. For example, 0 becomes 3, then 1.
			// RESOURCEID is hex without leading zeros, "7000001". Without it, Set_Cost refuses
			// with the bad-resource message.
			gm("Cmd_Get_Reward", "AREA", 1, "PLAYERID", client.playerId, "CONSUMABLE", ITEM, "AMOUNT", 3);
			assertEquals("Success", gm("Cmd_Set_Cost", "AREA", 1, "PLAYERID", client.playerId, "RESOURCEID", Integer.toHexString(ITEM), "COUNT", 2).getString("retMsg"));
			assertEquals(items + 1, consumable(client.player(), ITEM));
			assertEquals("failed bad resource id.", gm("Cmd_Set_Cost", "AREA", 1, "PLAYERID", client.playerId).getString("retMsg"));

			assertEquals(0, gm("Cmd_Set_Level", "AREA", 1, "PLAYERID", client.playerId, "PLAYERLEVEL", 3).getInt("retCode"));
			assertEquals(3, client.player().getLevelAttrib().getLevel());
			assertEquals("Failed bad input playerId or playerName", gm("Cmd_Set_Level", "AREA", 1, "PLAYERID", 2000000000, "PLAYERLEVEL", 3).getString("retMsg"));
		}
	}

	@Test
	void towerRankIsRead() throws Exception
	{
		JSONObject ranks = gm("Cmd_Query_MF_Rank", "AREA", 1, "ISLASTWEEK", 0);
		assertEquals(0, ranks.getInt("retCode"));
		assertTrue(ranks.has("ranks"));
		assertEquals("Failed bad input Area", gm("Cmd_Query_MF_Rank").getString("retMsg"));
	}

	@Test
	void simulatedPurchaseIsGrantedAndItsOrderFound() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			int realMoney = client.player().getRealMoney();
			String orderId = "gm" + System.nanoTime();
			gm("Cmd_Simulated_Purchase", "AREA", 1, "PLAYERID", client.playerId, "RMB", 6, "ORDERID", orderId);
			// Only a rise is asserted, not the amount 6 RMB buys. RMB 0 is refused.
			assertTrue(client.player().getRealMoney() > realMoney);
			assertEquals("Failed bad input RMB", gm("Cmd_Simulated_Purchase", "AREA", 1, "PLAYERID", client.playerId, "RMB", 0).getString("retMsg"));

			// QUERYTYPE 1 looks orders up by player and 2 by order id. Without a QUERYTYPE the
			// command answers with its unknown-type message.
			JSONArray orders = gm("Cmd_Query_Order", "AREA", 1, "QUERYTYPE", 1, "PLAYERID", client.playerId).getJSONArray("orderInfos");
			assertTrue(orders.toString().contains(orderId));
			assertTrue(gm("Cmd_Query_Order", "AREA", 1, "QUERYTYPE", 2, "ORDERID", orderId).getJSONArray("orderInfos").toString().contains(orderId));
			assertEquals("未知的查询类型", gm("Cmd_Query_Order", "AREA", 1).getString("retMsg"));
		}
	}

	@Test
	void efunRoleSearchAndReward() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			int items = consumable(client.player(), ITEM);
			// 900000000 plus the player id gives each player its own account_efun user id. For
			// example, player 5 gets 900000005, linked to account_idx 5.
			long efunId = 900000000L + client.playerId;
			try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_account", "root", ""))
			{
				db.createStatement().executeUpdate("insert into account_efun (userid, account_idx) values ('" + efunId + "', " + client.playerId + ")");
			}
			JSONObject found = gm("Cmd_Query_Efun_Info", "EFUNID", efunId, "SERVERCODE", 1);
			assertEquals("0000", found.getString("code"));
			assertEquals(client.playerId, found.getJSONArray("list").getJSONObject(0).getInt("roleid"));
			// An id one higher, which is never inserted for this player, is not found and gives
			// retCode 1.
			assertEquals(1, gm("Cmd_Query_Efun_Info", "EFUNID", efunId + 1, "SERVERCODE", 1).getInt("retCode"));

			assertEquals(0, gm("Cmd_Efun_Get_Reward", "AREA", 1, "EFUNID", efunId, "PLAYERID", client.playerId, "RESOURCEID", Integer.toHexString(ITEM), "AMOUNT", 2).getInt("retCode"));
			assertEquals(items + 2, consumable(client.player(), ITEM));
			// Giving a player id other than the one linked to the efun id is refused. The message
			// carries 1038.
			assertTrue(gm("Cmd_Efun_Get_Reward", "AREA", 1, "EFUNID", efunId, "PLAYERID", client.playerId + 1, "RESOURCEID", Integer.toHexString(ITEM), "AMOUNT", 2)
					.getString("retMsg").contains("1038"));
		}
	}

	@Test
	void systemMessagesArePushedToTheArea() throws Exception
	{
		try (PlayerClient client = PlayerClient.newPlayer())
		{
			String text = "maintenance " + System.nanoTime();
			assertEquals(0, gm("Cmd_Send_System_Msg", "AREA", 1, "MSG", text).getInt("retCode"));
			assertTrue(pushed(client, text));
			// A message of only whitespace is refused.
			assertEquals("消息内容不能为空", gm("Cmd_Send_System_Msg", "AREA", 1, "MSG", " ").getString("retMsg"));

			String other = "selected " + System.nanoTime();
			assertEquals("Success", gm("Cmd_Send_System_Msg_BySelectedAreas", "AREA", 1, "SELECTEDAREAS", "1,2", "MSG", other).getString("retMsg"));
			assertTrue(pushed(client, other));
			// Without SELECTEDAREAS the by-areas send is refused.
			assertEquals("Failed bad input selectAreas", gm("Cmd_Send_System_Msg_BySelectedAreas", "AREA", 1, "MSG", other).getString("retMsg"));
		}
	}

	@Test
	void guildCommandsOnTheSeededGuild() throws Exception
	{
		// guild 22000 of src/test/resources/suite/guild.sql
		assertTrue(gm("Cmd_Guild_Query_List", "AREA", 1).getJSONArray("guildRanks").toString().contains("22000"));
		// The name read by id resolves back to the same id, 22000.
		String name = gm("Cmd_Guild_Query", "AREA", 1, "guildId", 22000).getString("guildName");
		assertEquals(22000, gm("Cmd_Guild_Query_Id", "AREA", 1, "guildName", name).getInt("guildId"));

		// The stored value plus 7 is always a change from what is there, so the read-back proves
		// the set took effect. Guild 7 does not exist and is refused with GUILD_NOT_EXIST.
		int construct = gm("Cmd_Guild_Query", "AREA", 1, "guildId", 22000).getInt("guildConstruct") + 7;
		assertEquals(0, gm("Cmd_Guild_Set", "AREA", 1, "guildId", 22000, "fieldName", "guildConstruct", "fieldValue", construct).getInt("retCode"));
		assertEquals(construct, gm("Cmd_Guild_Query", "AREA", 1, "guildId", 22000).getInt("guildConstruct"));
		assertEquals(ErrorCode.GUILD_NOT_EXIST.desc, gm("Cmd_Guild_Set", "AREA", 1, "guildId", 7, "fieldName", "guildConstruct", "fieldValue", 1).getString("retMsg"));
	}

	static boolean pushed(PlayerClient client, String text) throws Exception
	{
		// Keeps polling until 15 seconds have passed. Each poll waits at most the time left, and
		// pushes that lack the text, such as ones from other tests, are skipped. Returns false
		// only once the deadline has passed.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;)
		{
			byte[] body = client.poll(196654, end - System.currentTimeMillis());
			if (body != null && GameProtocolsForClient.GC_SyncWorldAndFlowMessages.parseFrom(body).toString().contains(text))
				return true;
		}
		return false;
	}
}
