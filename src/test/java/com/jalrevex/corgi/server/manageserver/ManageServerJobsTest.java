package com.jalrevex.corgi.server.manageserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrevex.corgi.core.ConnectionEvent;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.SimpleConnectionHandler;
import com.jalrevex.corgi.server.SimpleServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The manage server's jobs, run from Main through the ports of config/ManagerServerConfig.xml
 * (server 8001, GM 8002, proxy 8013). The other servers are test peers built with the framework
 * that log in under names of that file; the game peer answers the requests with the real
 * response messages.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ManageServerJobsTest
{
	static final int	MANAGE_PORT	= 8001;
	static final int	GM_PORT		= 8002;
	static final int	PROXY_PORT	= 8013;

	static Peer			auth;
	static Peer			game;

	/**
	 * A server that logs into the manage server and records the login reply and the server lists.
	 */
	static class Peer extends SimpleServer
	{
		final Transmitter									peerTransmitter	= new Transmitter();
		final BlockingQueue<ManageProtocolsForServer.ServerLoginRes>	logins		= new LinkedBlockingQueue<>();
		final BlockingQueue<ManageProtocolsForServer.ServerInfo>	synced		= new LinkedBlockingQueue<>();
		final BlockingQueue<ManageProtocolsForServer.ReloadConfigReq>	reloads		= new LinkedBlockingQueue<>();
		volatile Channel									manageChannel;

		Peer(int type, String name, List<Integer> careServers)
		{
			ManageClientHandler handler = new ManageClientHandler(peerTransmitter, Collections.emptyList(), careServers)
			{
				@Override
				public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
				{
					manageChannel = sender.getChannel();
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
					handler.serverLogin(e, type, name);
				}
			};
			initialize(new DefaultController(), peerTransmitter, connections, handler, 2);
		}

		ManageProtocolsForServer.ServerInfo nextSynced(int id) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 10000;
			while (System.currentTimeMillis() < end)
			{
				ManageProtocolsForServer.ServerInfo info = synced.poll(500, TimeUnit.MILLISECONDS);
				if (info != null && info.getId() == id)
					return info;
			}
			return null;
		}
	}

	/**
	 * The game peer answers arena rank, guild and purchase requests as a game server does.
	 */
	static class GamePeer extends Peer
	{
		GamePeer()
		{
			super(196608, "GameServer1", Collections.emptyList());
		}

		@Override
		public void registerProtoBufType()
		{
			super.registerProtoBufType();
			controller.registerMessageLite(546593, ServersProtocolsForServer.Sync_XG_QueryArenaRankReq.getDefaultInstance());
			controller.registerMessageLite(551201, ServersProtocolsForServer.Sync_XG_GuildQueryReq.getDefaultInstance());
			controller.registerMessageLite(544880, ServersProtocolsForServer.ChannelPurchaseReq.getDefaultInstance());
		}

		@Override
		public void registerMessageHandler()
		{
			super.registerMessageHandler();
			MessageHandler answers = new MessageHandler()
			{
				@Override
				public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
				{
					if (message.getId() == 546593)
					{
						ServersProtocolsForServer.Sync_XG_QueryArenaRankReq req = (ServersProtocolsForServer.Sync_XG_QueryArenaRankReq) message.getProtoBufMessage();
						peerTransmitter.sendToServer(sender, 546594, ServersProtocolsForServer.Sync_GX_QueryArenaRankRes.newBuilder().setCallback(req.getCallback())
								.setResult(546593).addPlayerRecords(CommonProtocols.PlayerRecord.newBuilder().setPlayerId(1001).setPlayerName("first")).build());
					}
					else if (message.getId() == 551201)
					{
						ServersProtocolsForServer.Sync_XG_GuildQueryReq req = (ServersProtocolsForServer.Sync_XG_GuildQueryReq) message.getProtoBufMessage();
						peerTransmitter.sendToServer(sender, 551202, ServersProtocolsForServer.Sync_GX_GuildQueryRes.newBuilder().setCallback(req.getCallback())
								.setResult(610320).setGuildId(req.getGuildId()).setGuildName("guild" + req.getGuildId()).build());
					}
					else if (message.getId() == 544880)
					{
						ServersProtocolsForServer.ChannelPurchaseReq req = (ServersProtocolsForServer.ChannelPurchaseReq) message.getProtoBufMessage();
						peerTransmitter.sendToServer(sender, -544881, ServersProtocolsForServer.ChannelPurchaseRes.newBuilder().setCallBack(req.getCallBack())
								.setResult(req.getPlayerId() == 1001 ? 544914 : 544915).build());
					}
					return HandlerAction.TERMINAL;
				}
			};
			controller.addHandler(546593, () -> answers);
			controller.addHandler(551201, () -> answers);
			controller.addHandler(544880, () -> answers);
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
		Class<?> main;
		try
		{
			main = Class.forName("com.jalrevex.corgi.server.manageserver.Main");
		}
		catch (ClassNotFoundException e)
		{
			Assumptions.abort("the manage server is still left out of the build");
			return;
		}
		main.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
	}

	@Test
	@Order(1)
	void serverLoginAnnouncesAndDisconnectTellsStatus3() throws Exception
	{
		auth = new Peer(131072, "AuthServer", Arrays.asList(196608));
		auth.connectTo(new InetSocketAddress("127.0.0.1", MANAGE_PORT));
		ManageProtocolsForServer.ServerLoginRes authLogin = auth.logins.poll(10, TimeUnit.SECONDS);
		assertEquals(0x20001, authLogin.getId());
		assertTrue(authLogin.getDbServerCfg().contains("corgi_manager"));
		assertTrue(authLogin.getStreamObjectsCount() > 0);
		assertEquals(0, authLogin.getClientObjectsCount());

		game = new GamePeer();
		game.connectTo(new InetSocketAddress("127.0.0.1", MANAGE_PORT));
		ManageProtocolsForServer.ServerLoginRes gameLogin = game.logins.poll(10, TimeUnit.SECONDS);
		assertEquals(0x30001, gameLogin.getId());
		assertEquals(1, gameLogin.getAreaId());
		assertTrue(gameLogin.getClientObjectsList().stream().anyMatch(o -> o.getName().equals("config/client/ItemConfig.xml")));
		// confirmed (86019), the game server is announced to the auth server that cares for its type
		assertEquals(2, auth.nextSynced(0x30001).getStatus());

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
		assertTrue(game.reloads.poll(10, TimeUnit.SECONDS).getClientObjectsCount() > 0);
		assertTrue(auth.reloads.poll(10, TimeUnit.SECONDS).getStreamObjectsCount() > 0);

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
		JSONObject ranks = get(GM_PORT, "Cmd_Query_Arena_Rank&AREA=1");
		assertEquals("first", ranks.getJSONArray("ranks").getJSONObject(0).getString("playerName"));

		JSONObject guild = get(GM_PORT, "Cmd_Guild_Query&AREA=1&guildId=7");
		assertEquals(0, guild.getInt("retCode"));
		assertEquals("guild7", guild.getString("guildName"));

		// no game server in area 2: a system message is sent to nobody and answered as done
		assertEquals(0, get(GM_PORT, "Cmd_Send_System_Msg&AREA=2&MSG=hello").getInt("retCode"));
		assertEquals(1, get(GM_PORT, "Cmd_Send_System_Msg&AREA=2&MSG=").getInt("retCode"));
	}

	@Test
	@Order(4)
	void proxyHandsPurchaseToTheGameServer() throws Exception
	{
		String order = "{\"areaId\":1,\"playerId\":%d,\"rmb\":\"6\",\"realMoney\":\"6\",\"channelUniqueId\":\"c1\",\"orderId\":\"o%d\","
				+ "\"deviceType\":1,\"accountType\":1,\"channelId\":1,\"manual\":0,\"uuid\":\"u1\",\"callBack\":5}";
		JSONObject paid = get(PROXY_PORT, URLEncoder.encode(String.format(order, 1001, 1), "UTF-8"));
		assertEquals("SUCCESS", paid.getString("result"));
		assertEquals(5, paid.getInt("callBack"));
		assertEquals("FAILED", get(PROXY_PORT, URLEncoder.encode(String.format(order, 1002, 2), "UTF-8")).getString("result"));
	}

	@Test
	@Order(5)
	void disconnectedServerIsAnnouncedWithStatus3() throws Exception
	{
		game.manageChannel.close();
		assertEquals(3, auth.nextSynced(0x30001).getStatus());
		assertFalse(get(GM_PORT, "Cmd_Query_Server_Status").toString().contains("GameServer1"));
	}
}
