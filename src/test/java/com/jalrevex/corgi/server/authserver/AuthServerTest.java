package com.jalrevex.corgi.server.authserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.junit.jupiter.api.Test;

/**
 * Account creation and local login at the auth server of the suite stack (GameSuite), started from
 * its Main after the manage server, on the ports of config/ManagerServerConfig.xml.
 */
class AuthServerTest
{
	/** A client of the auth server: sends a request, gives back the reply. */
	static class AuthConnection
	{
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
			controller.registerMessageLite(131076, AuthProtocolsForClient.AC_CreateAccountRes.getDefaultInstance());
			controller.registerMessageLite(131079, AuthProtocolsForClient.AC_LoginRes.getDefaultInstance());
			controller.addHandler(131076, () -> handler);
			controller.addHandler(131079, () -> handler);
			ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			bootstrap.setPipelineFactory(new SimpleNetworkPipelineFactory(controller, transmitter, null, false, 1));
			channel = bootstrap.connect(new InetSocketAddress("127.0.0.1", port)).awaitUninterruptibly().getChannel();
		}

		MessageLite call(int id, MessageLite request) throws InterruptedException
		{
			transmitter.send(channel, id, request);
			return replies.poll(10, TimeUnit.SECONDS);
		}

		AuthProtocolsForClient.AC_LoginRes login(String email, String password) throws InterruptedException
		{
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

		String email = "au" + System.nanoTime() + "@test.local";
		AuthProtocolsForClient.CA_CreateAccountReq create = AuthProtocolsForClient.CA_CreateAccountReq.newBuilder().setCallback(3)
				.setLocalCreateAccountReq(AuthProtocolsForClient.CA_CreateAccountReq.LocalCreateAccountReq.newBuilder().setEmail(email)
						.setPassword("secret").setDeviceInfo(CommonProtocols.DeviceInfo.newBuilder().setUDID("udid-" + email))).build();
		AuthProtocolsForClient.AC_CreateAccountRes created = (AuthProtocolsForClient.AC_CreateAccountRes) client.call(131075, create);
		assertEquals(1179652, created.getResult());
		assertEquals(3, created.getCallback());
		assertEquals(3276804, ((AuthProtocolsForClient.AC_CreateAccountRes) client.call(131075, create)).getResult());

		AuthProtocolsForClient.AC_LoginRes login = client.login(email, "secret");
		assertEquals(1179655, login.getResult());
		assertEquals(5, login.getCallback());
		assertTrue(login.getAccountID() > 0);
		assertEquals(3276807, client.login(email, "wrong").getResult());
	}
}
