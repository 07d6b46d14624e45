/*
 * Drives the auth server end to end over its client port 8011, with a sign-in process started once
 * for the class that knows one user per platform. Each test opens its own Netty client connection,
 * whose requests go out through a Transmitter; a handler puts every decoded reply into a queue,
 * and call takes the next one from it. Local accounts are checked by result codes and echoed
 * callbacks. Platform logins also check the account link row in the account database and what a
 * second login returns.
 */
package com.jalrevex.corgi.server.authserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.MessageLite;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.SimpleNetworkPipelineFactory;
import com.jalrevex.corgi.server.gameserver.GameSuite;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Account creation, local login and the platform logins at the auth server of the suite stack
 * (GameSuite), started from its Main after the manage server, on the ports of
 * config/ManagerServerConfig.xml; the platforms' sign-in stand-in runs on 8014 (PlatformPort) with a
 * user of this run for each platform.
 */
class AuthServerTest
{
	/**
	 * A nanoTime suffix keeps this run's platform user ids apart from rows already in the account
	 * tables, which is what lets each first platform login report a new account.
	 */
	static final String	RUN	= Long.toString(System.nanoTime());
	static Process		signIn;

	@BeforeAll
	static void startSignIn() throws Exception
	{
		// Each argument after the port is userId:display name:token, and every token here is
		// "token-" followed by its user id, the same form platformLogin derives.
		signIn = GameSuite.start(GameSuite.ROOT, "suite-signin.log", "standin.signin.SignInStandIn", "8014",
				"appota-" + RUN + ":Appota user:token-appota-" + RUN, "cy-" + RUN + ":CY user:token-cy-" + RUN,
				"cmge-" + RUN + ":Cmge user:token-cmge-" + RUN, "efun-" + RUN + ":EFun user:token-efun-" + RUN);
		// Blocks until the sign-in port accepts connections, so no platform login reaches it
		// before it listens.
		GameSuite.awaitPort(8014, 30);
	}

	@AfterAll
	static void stopSignIn() throws InterruptedException
	{
		// Waits for the process to end, so it does not outlive the test class.
		signIn.destroyForcibly().waitFor();
	}

	/** A client of the auth server: sends a request, gives back the reply. */
	static class AuthConnection
	{
		/**
		 * Filled by the handler on a Netty worker thread and drained by call on the test thread;
		 * the blocking queue hands each reply across.
		 */
		final BlockingQueue<MessageLite> replies = new LinkedBlockingQueue<>();
		final Transmitter transmitter = new Transmitter();
		final Channel channel;

		AuthConnection(int port)
		{
			Controller controller = new DefaultController();
			MessageHandler handler = new MessageHandler()
			{
				@Override
				public HandlerAction handleMessage(Channel channel, SocketAddress remoteAddress, Protocol message)
				{
					replies.add(message.getProtoBufMessage());
					return HandlerAction.TERMINAL;
				}
			};
			// Only these two reply ids are registered and handled, so a reply with any other id
			// never reaches the queue and the waiting call times out.
			controller.registerMessageLite(131076, AuthProtocolsForClient.AC_CreateAccountRes.getDefaultInstance());
			controller.registerMessageLite(131079, AuthProtocolsForClient.AC_LoginRes.getDefaultInstance());
			controller.addHandler(131076, () -> handler);
			controller.addHandler(131079, () -> handler);
			ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			bootstrap.setPipelineFactory(new SimpleNetworkPipelineFactory(controller, transmitter, null, false, 1));
			// The constructor blocks until the connect attempt completes, so call can send right
			// away.
			channel = bootstrap.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getChannel();
		}

		MessageLite call(int id, MessageLite request) throws InterruptedException
		{
			transmitter.send(channel, id, request);
			// Replies are matched by order alone: each call takes the next queued reply, or null
			// after 10 seconds, and the caller's first getter on that null throws and fails the
			// test.
			return replies.poll(10, TimeUnit.SECONDS);
		}

		AuthProtocolsForClient.AC_LoginRes login(String email, String password) throws InterruptedException
		{
			// Callback 5 is sent here so the test can check that the reply echoes it.
			return (AuthProtocolsForClient.AC_LoginRes) call(131077, AuthProtocolsForClient.CA_LoginReq.newBuilder().setCallback(5)
					.setLocalLoginReq(AuthProtocolsForClient.CA_LoginReq.LocalLoginReq.newBuilder().setEmail(email).setPassword(password)).build());
		}
	}

	@Test
	void createAccountThenLocalLogin() throws Exception
	{
		// the client port opens once the manage server's login reply has come
		GameSuite.start();
		AuthConnection client = new AuthConnection(8011);

		// A nanoTime-based email makes the first create meet no existing account.
		String email = "au" + System.nanoTime() + "@test.local";
		AuthProtocolsForClient.CA_CreateAccountReq create = AuthProtocolsForClient.CA_CreateAccountReq.newBuilder().setCallback(3)
				.setLocalCreateAccountReq(AuthProtocolsForClient.CA_CreateAccountReq.LocalCreateAccountReq.newBuilder().setEmail(email)
						.setPassword("secret").setDeviceInfo(CommonProtocols.DeviceInfo.newBuilder().setUDID("udid-" + email))).build();
		AuthProtocolsForClient.AC_CreateAccountRes created = (AuthProtocolsForClient.AC_CreateAccountRes) client.call(131075, create);
		assertEquals(1179652, created.getResult());
		assertEquals(3, created.getCallback());
		// The identical request sent again, with the same email, must give a result code different
		// from the first.
		assertEquals(3276804, ((AuthProtocolsForClient.AC_CreateAccountRes) client.call(131075, create)).getResult());

		AuthProtocolsForClient.AC_LoginRes login = client.login(email, "secret");
		assertEquals(1179655, login.getResult());
		assertEquals(5, login.getCallback());
		assertTrue(login.getAccountID() > 0);
		// A wrong password on the same connection gives yet another code; all four exchanges share
		// one client.
		assertEquals(3276807, client.login(email, "wrong").getResult());
	}

	@Test
	void appotaLogin() throws Exception
	{
		platformLogin("account_appota", "appota-" + RUN, token -> AuthProtocolsForClient.CA_LoginReq.newBuilder().setCallback(7).setAppotaLoginReq(
				AuthProtocolsForClient.CA_LoginReq.AppotaLoginReq.newBuilder().setUserId("appota-" + RUN).setUserAccessToken(token).setChannelID(1)).build());
	}

	@Test
	void cyAggregateLogin() throws Exception
	{
		platformLogin("account_cyaggregate", "cy-" + RUN, token -> AuthProtocolsForClient.CA_LoginReq.newBuilder().setCallback(7).setCyAggregateLoginReq(
				AuthProtocolsForClient.CA_LoginReq.CyAggregateLoginReq.newBuilder().setUserId("cy-" + RUN).setSessionId(token).setChannelID(1)).build());
	}

	@Test
	void cmgeLogin() throws Exception
	{
		platformLogin("account_cmge", "cmge-" + RUN, token -> AuthProtocolsForClient.CA_LoginReq.newBuilder().setCallback(7).setCmgeLoginReq(
				AuthProtocolsForClient.CA_LoginReq.CmgeLoginReq.newBuilder().setUserId("cmge-" + RUN).setToken(token).setChannelID(1)).build());
	}

	@Test
	void efunLogin() throws Exception
	{
		platformLogin("account_efun", "efun-" + RUN, token -> AuthProtocolsForClient.CA_LoginReq.newBuilder().setCallback(7).setEfunLoginReq(
				AuthProtocolsForClient.CA_LoginReq.EfunLoginReq.newBuilder().setUserId("efun-" + RUN).setToken(token).setChannelID(1)).build());
	}

	/** The platform user's token logs in to a new account linked in the table, then to the same one; a wrong token is refused. */
	static void platformLogin(String table, String userId, Function<String, MessageLite> request) throws Exception
	{
		GameSuite.start();
		AuthConnection client = new AuthConnection(8011);
		String token = "token-" + userId;
		// request.apply wraps the token in the platform's own login request, so the same checks
		// run for every platform.
		AuthProtocolsForClient.AC_LoginRes first = (AuthProtocolsForClient.AC_LoginRes) client.call(131077, request.apply(token));
		assertEquals(1179655, first.getResult());
		assertEquals(7, first.getCallback());
		// True only because the RUN suffix makes this user id new to the database.
		assertTrue(first.getIsFirstQuickLogin());
		try (Connection db = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/corgi_account", "root", "");
				PreparedStatement select = db.prepareStatement("select account_idx from " + table + " where userid = ?"))
		{
			select.setString(1, userId);
			ResultSet rows = select.executeQuery();
			assertTrue(rows.next());
			// The reply's account id must match the one stored for this user id in the platform's
			// link table.
			assertEquals(first.getAccountID(), rows.getInt(1));
		}

		AuthProtocolsForClient.AC_LoginRes again = (AuthProtocolsForClient.AC_LoginRes) client.call(131077, request.apply(token));
		assertEquals(1179655, again.getResult());
		assertEquals(first.getAccountID(), again.getAccountID());
		// The second login finds the stored link: the same account id comes back and the
		// first-login flag is now false.
		assertFalse(again.getIsFirstQuickLogin());
		// A token the sign-in process does not hold for this user gives the refusal code.
		assertEquals(21102599, ((AuthProtocolsForClient.AC_LoginRes) client.call(131077, request.apply("wrong-" + token))).getResult());
	}
}
