package com.jalrevex.corgi.server.manageserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.core.ConnectionEvent;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.SimpleConnectionHandler;
import com.jalrevex.corgi.server.SimpleServer;
import com.jalrevex.corgi.server.manageserver.gmtools.forward.ErrorCode;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The manage server's jobs, run from Main through the ports of config/ManagerServerConfig.xml
 * (server 8001, GM 8002, proxy 8013). The auth server is a test peer built with the framework that
 * logs in under its name of that file; the game server is the real one, started from its Main as
 * GameServer1 in a process of its own (output in target/gameserver.log).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManageServerJobsTest
{
	static final int	MANAGE_PORT	= 8001;
	static final int	GM_PORT		= 8002;
	static final int	PROXY_PORT	= 8013;

	static Peer			auth;
	static Process		game;

	/**
	 * A server that logs into the manage server (and only there) and records the login reply and
	 * the server lists.
	 */
	static class Peer extends SimpleServer
	{
		final Transmitter									peerTransmitter	= new Transmitter();
		final BlockingQueue<ManageProtocolsForServer.ServerLoginRes>	logins		= new LinkedBlockingQueue<>();
		final BlockingQueue<ManageProtocolsForServer.ServerInfo>	synced		= new LinkedBlockingQueue<>();
		final BlockingQueue<ManageProtocolsForServer.ReloadConfigReq>	reloads		= new LinkedBlockingQueue<>();

		Peer(int type, String name, List<Integer> careServers)
		{
			ManageClientHandler handler = new ManageClientHandler(peerTransmitter, Collections.emptyList(), careServers)
			{
				@Override
				public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
				{
					if (message.getId() == 86018)
						logins.add((ManageProtocolsForServer.ServerLoginRes) message.getProtoBufMessage());
					else if (message.getId() == 86020)
						synced.addAll(((ManageProtocolsForServer.SyncServers) message.getProtoBufMessage()).getServersList());
					else if (message.getId() == 86021)
					{
						reloads.add((ManageProtocolsForServer.ReloadConfigReq) message.getProtoBufMessage());
						peerTransmitter.sendToServer(sender, 86022, ManageProtocolsForServer.ReloadConfigRes.newBuilder().setResult(86017).build());
						return HandlerAction.TERMINAL;
					}
					return super.handleServerMessage(sender, message);
				}
			};
			SimpleConnectionHandler connections = new SimpleConnectionHandler()
			{
				@Override
				public void connectionOpen(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
				{
					super.connectionOpen(ctx, e);
					if (e.getRemoteServerID() == 0x10000)
						handler.serverLogin(e, type, name);
				}
			};
			initialize(new DefaultController(), peerTransmitter, connections, handler, 2);
		}

		ManageProtocolsForServer.ServerInfo nextSynced(int id, int seconds) throws InterruptedException
		{
			long end = System.currentTimeMillis() + seconds * 1000L;
			while (System.currentTimeMillis() < end)
			{
				ManageProtocolsForServer.ServerInfo info = synced.poll(500, TimeUnit.MILLISECONDS);
				if (info != null && info.getId() == id)
					return info;
			}
			return null;
		}
	}

	static JSONObject get(int port, String path) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
		connection.setReadTimeout(40000);
		try (InputStream in = connection.getInputStream())
		{
			return JSONObject.fromObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@BeforeAll
	static void startManageServer() throws Exception
	{
		Main.main(new String[0]);
	}

	@Test
	@Order(1)
	void serverLoginAnnouncesAndDisconnectTellsStatus3() throws Exception
	{
		auth = new Peer(131072, "AuthServer", Arrays.asList(196608));
		// its PortForServer, where the game server connects to it
		auth.openPort(new InetSocketAddress(8012));
		auth.connectTo(new InetSocketAddress("127.0.0.1", MANAGE_PORT));
		ManageProtocolsForServer.ServerLoginRes authLogin = auth.logins.poll(10, TimeUnit.SECONDS);
		assertEquals(0x20001, authLogin.getId());
		assertTrue(authLogin.getDbServerCfg().contains("corgi_manager"));
		assertTrue(authLogin.getStreamObjectsCount() > 0);
		assertEquals(0, authLogin.getClientObjectsCount());

		File root = new File(System.getProperty("user.dir"));
		game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"com.jalrevex.corgi.server.gameserver.Main", "GameServer1").directory(root).redirectErrorStream(true)
				.redirectOutput(new File(root, "target/gameserver.log")).start();
		// started from the login reply and confirmed (86019), the game server is announced to the
		// auth server that cares for its type, listed with its area and client port, which is open
		assertEquals(2, auth.nextSynced(0x30001, 90).getStatus());
		JSONObject listed = gameServerStatus();
		assertEquals(1, listed.getJSONArray("areas").getInt(0));
		assertEquals(8021, listed.getInt("portForClient"));
		new Socket("127.0.0.1", 8021).close();

	}

	@Test
	@Order(2)
	void gmCommandsTheManageServerAnswers() throws Exception
	{
		JSONObject status = get(GM_PORT, "Cmd_Query_Server_Status");
		assertEquals(0, status.getInt("retCode"));
		assertEquals(3, status.getJSONArray("servers").size());

		assertTrue(get(GM_PORT, "Cmd_Load_Area_Config").has("areas"));
		assertTrue(get(GM_PORT, "Cmd_Load_Item_Config").getJSONArray("avatars").size() > 0);
		assertEquals("corgi_manager", get(GM_PORT, "Cmd_Load_Server_Config").getJSONObject("managerDb").getString("dbName"));

		// reload: the logged-in servers get 86021 and answer 86022
		assertEquals("Success", get(GM_PORT, "Cmd_Reload_xml&KICKEDPLAYER=false").getString("retMsg"));
		assertTrue(auth.reloads.poll(10, TimeUnit.SECONDS).getStreamObjectsCount() > 0);
		// the game server's 86022 with 86017 sets its version state 2
		long end = System.currentTimeMillis() + 10000;
		while (gameServerStatus().getInt("versionState") != 2 && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals(2, gameServerStatus().getInt("versionState"));

		// missing or malformed parameters
		JSONObject noType = get(GM_PORT, "Cmd_Shutdown&AREAID=1");
		assertEquals(1, noType.getInt("retCode"));
		assertEquals("Failed bad input server type", noType.getString("retMsg"));
		assertEquals("Failed", get(GM_PORT, "Cmd_Shutdown&SERVERTYPE=x&AREAID=1").getString("retMsg"));
		assertEquals("Cmd Not Found.", get(GM_PORT, "Cmd_No_Such").getString("retMsg"));
	}

	@Test
	@Order(3)
	void gmCommandsAskTheGameServer() throws Exception
	{
		// the game server ranks arena grade 687866113: at its start the grade's robot (-1) took rank 1
		JSONObject ranks = get(GM_PORT, "Cmd_Query_Arena_Rank&AREA=1");
		assertEquals(0, ranks.getInt("retCode"));
		assertEquals(1, ranks.getJSONArray("ranks").size());
		assertEquals(-1, ranks.getJSONArray("ranks").getJSONObject(0).getInt("playerId"));
		assertFalse(ranks.getJSONArray("ranks").getJSONObject(0).getString("playerName").isEmpty());

		// area 1 has no guild 7
		JSONObject guild = get(GM_PORT, "Cmd_Guild_Query&AREA=1&guildId=7");
		assertEquals(1, guild.getInt("retCode"));
		assertEquals(ErrorCode.GUILD_NOT_EXIST.desc, guild.getString("retMsg"));

		// no game server in area 2: a system message is sent to nobody and answered as done
		assertEquals(0, get(GM_PORT, "Cmd_Send_System_Msg&AREA=2&MSG=hello").getInt("retCode"));
		assertEquals(1, get(GM_PORT, "Cmd_Send_System_Msg&AREA=2&MSG=").getInt("retCode"));
	}

	@Test
	@Order(4)
	void proxyHandsPurchaseToTheGameServer() throws Exception
	{
		String order = "{\"areaId\":1,\"playerId\":%d,\"rmb\":\"6\",\"realMoney\":\"6\",\"channelUniqueId\":\"c1\",\"orderId\":\"%s\","
				+ "\"deviceType\":1,\"accountType\":1,\"channelId\":1,\"manual\":0,\"uuid\":\"u1\",\"callBack\":5}";
		String orderId = "o" + System.currentTimeMillis();
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_game_1", "root", ""))
		{
			// player 1001 exists in area 1 (level 10, flag 1: loaded as he is), 1002 does not
			db.createStatement().executeUpdate("insert ignore into player (player_id, player_level, flag, create_time) values (1001, 10, 1, now())");
			JSONObject paid = get(PROXY_PORT, URLEncoder.encode(String.format(order, 1001, orderId), "UTF-8"));
			assertEquals("SUCCESS", paid.getString("result"));
			assertEquals(5, paid.getInt("callBack"));
			PreparedStatement recorded = db.prepareStatement("select iRoleId, iRmb from purchase_history where vOrderId = ?");
			recorded.setString(1, orderId);
			ResultSet row = recorded.executeQuery();
			assertTrue(row.next());
			assertEquals(1001, row.getInt(1));
			assertEquals(6, row.getInt(2));
		}
		assertEquals("FAILED", get(PROXY_PORT, URLEncoder.encode(String.format(order, 1002, orderId + "x"), "UTF-8")).getString("result"));
	}

	@Test
	@Order(5)
	void disconnectedServerIsAnnouncedWithStatus3() throws Exception
	{
		game.destroy();
		assertEquals(3, auth.nextSynced(0x30001, 20).getStatus());
		assertFalse(get(GM_PORT, "Cmd_Query_Server_Status").toString().contains("GameServer1"));
	}

	static JSONObject gameServerStatus() throws Exception
	{
		for (Object server : get(GM_PORT, "Cmd_Query_Server_Status").getJSONArray("servers"))
			if (((JSONObject) server).getString("name").equals("GameServer1"))
				return (JSONObject) server;
		return null;
	}

	@AfterAll
	static void stopGameServer() throws Exception
	{
		if (game != null)
			game.destroyForcibly().waitFor();
	}
}
