package com.jalrevex.corgi.server.manageserver;

import static com.jalrevex.corgi.server.gameserver.GameSuite.gm;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.server.gameserver.GameSuite;
import com.jalrevex.corgi.server.gameserver.PlayerClient;
import com.jalrevex.corgi.server.manageserver.gmtools.forward.ErrorCode;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The manage server's jobs, run through the ports of config/ManagerServerConfig.xml (server 8001,
 * GM 8002, proxy 8013) on the suite stack (GameSuite): the manage, auth and game servers started
 * from their Main.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManageServerJobsTest
{
	static final int	PROXY_PORT	= 8013;

	@BeforeAll
	static void startSuite() throws Exception
	{
		GameSuite.start();
	}

	@Test
	@Order(1)
	void serversLogInAndAreListed() throws Exception
	{
		// logged in (86017/86018) and confirmed (86019): the auth server and the game server with
		// its area and client port, which is open
		JSONObject authListed = serverStatus("AuthServer");
		assertEquals(0x20001, authListed.getInt("id"));
		assertEquals(8011, authListed.getInt("portForClient"));
		JSONObject listed = serverStatus("GameServer1");
		assertEquals(0x30001, listed.getInt("id"));
		assertEquals(1, listed.getJSONArray("areas").getInt(0));
		assertEquals(8021, listed.getInt("portForClient"));
		new Socket("127.0.0.1", 8021).close();
	}

	@Test
	@Order(2)
	void gmCommandsTheManageServerAnswers() throws Exception
	{
		JSONObject status = gm("Cmd_Query_Server_Status");
		assertEquals(0, status.getInt("retCode"));
		assertEquals(3, status.getJSONArray("servers").size());

		assertTrue(gm("Cmd_Load_Area_Config").has("areas"));
		assertTrue(gm("Cmd_Load_Item_Config").getJSONArray("avatars").size() > 0);
		assertEquals("corgi_manager", gm("Cmd_Load_Server_Config").getJSONObject("managerDb").getString("dbName"));

		// reload: the logged-in servers get 86021; the game server's 86022 with 86017 sets its
		// version state 2
		assertEquals("Success", gm("Cmd_Reload_xml&KICKEDPLAYER=false").getString("retMsg"));
		long end = System.currentTimeMillis() + 10000;
		while (serverStatus("GameServer1").getInt("versionState") != 2 && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals(2, serverStatus("GameServer1").getInt("versionState"));

		// missing or malformed parameters
		JSONObject noType = gm("Cmd_Shutdown&AREAID=1");
		assertEquals(1, noType.getInt("retCode"));
		assertEquals("Failed bad input server type", noType.getString("retMsg"));
		assertEquals("Failed", gm("Cmd_Shutdown&SERVERTYPE=x&AREAID=1").getString("retMsg"));
		assertEquals("Cmd Not Found.", gm("Cmd_No_Such").getString("retMsg"));
		// the bare GM address, as a browser opens it, is answered instead of left open
		HttpURLConnection root = (HttpURLConnection) new URL("http://127.0.0.1:8002/").openConnection();
		root.setReadTimeout(5000);
		assertEquals(404, root.getResponseCode());
	}

	@Test
	@Order(3)
	void gmCommandsAskTheGameServer() throws Exception
	{
		// the game server ranks arena grade 687866113: at its start the grade's robot (-1) took rank 1,
		// players that came later rank below it
		JSONObject ranks = gm("Cmd_Query_Arena_Rank&AREA=1");
		assertEquals(0, ranks.getInt("retCode"));
		assertEquals(-1, ranks.getJSONArray("ranks").getJSONObject(0).getInt("playerId"));
		assertFalse(ranks.getJSONArray("ranks").getJSONObject(0).getString("playerName").isEmpty());
		assertEquals("Failed bad input Area", gm("Cmd_Query_Arena_Rank").getString("retMsg"));

		// area 1 has no guild 7
		JSONObject guild = gm("Cmd_Guild_Query&AREA=1&guildId=7");
		assertEquals(1, guild.getInt("retCode"));
		assertEquals(ErrorCode.GUILD_NOT_EXIST.desc, guild.getString("retMsg"));

		// no game server in area 2: a system message is sent to nobody and answered as done
		assertEquals(0, gm("Cmd_Send_System_Msg&AREA=2&MSG=hello").getInt("retCode"));
		assertEquals(1, gm("Cmd_Send_System_Msg&AREA=2&MSG=").getInt("retCode"));
	}

	@Test
	@Order(4)
	void proxyHandsPurchaseToTheGameServer() throws Exception
	{
		String order = "{\"areaId\":1,\"playerId\":%d,\"rmb\":\"6\",\"realMoney\":\"6\",\"channelUniqueId\":\"c1\",\"orderId\":\"%s\","
				+ "\"deviceType\":1,\"accountType\":1,\"channelId\":1,\"manual\":0,\"uuid\":\"u1\",\"callBack\":5}";
		String orderId = "o" + System.currentTimeMillis();
		int playerId = PlayerClient.newAccount();
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", ""))
		{
			// the account's player is in area 1, not logged in (level 10, flag 1: loaded as he is);
			// an id with no account has no player
			db.createStatement().executeUpdate("insert into player (player_id, player_level, flag, create_time) values (" + playerId + ", 10, 1, now())");
			JSONObject paid = GameSuite.get(PROXY_PORT, URLEncoder.encode(String.format(order, playerId, orderId), "UTF-8"));
			assertEquals("SUCCESS", paid.getString("result"));
			assertEquals(5, paid.getInt("callBack"));
			PreparedStatement recorded = db.prepareStatement("select iRoleId, iRmb from purchase_history where vOrderId = ?");
			recorded.setString(1, orderId);
			ResultSet row = recorded.executeQuery();
			assertTrue(row.next());
			assertEquals(playerId, row.getInt(1));
			assertEquals(6, row.getInt(2));
		}
		assertEquals("FAILED", GameSuite.get(PROXY_PORT, URLEncoder.encode(String.format(order, 2000000000 + playerId, orderId + "x"), "UTF-8")).getString("result"));
	}

	@Test
	@Order(5)
	void disconnectedServerLeavesTheList() throws Exception
	{
		GameSuite.stopGame();
		long end = System.currentTimeMillis() + 20000;
		while (serverStatus("GameServer1") != null && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertNull(serverStatus("GameServer1"));
	}

	static JSONObject serverStatus(String name) throws Exception
	{
		for (Object server : gm("Cmd_Query_Server_Status").getJSONArray("servers"))
			if (((JSONObject) server).getString("name").equals(name))
				return (JSONObject) server;
		return null;
	}
}
