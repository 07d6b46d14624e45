/*
 * Runs the networking framework over loopback. Two TestServer instances meet on port 22001, learn
 * each other's server ids and exchange a request and a reply. A SimpleClient port on 22002 serves
 * a plain client bootstrap whose second message makes a handler throw. A request carries an int,
 * and the receiving server answers with the value plus one under the next protocol id, which the
 * sender puts in its queue. The second test expects the thrown handler to produce an error
 * response carrying the callback it set before throwing.
 */
package com.jalrevex.corgi.core.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.protobuf.Int32Value;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.ConnectionEvent;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.CorgiUID;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.SimpleClient;
import com.jalrevex.corgi.server.SimpleConnectionHandler;
import com.jalrevex.corgi.server.SimpleNetworkPipelineFactory;
import com.jalrevex.corgi.server.SimpleServer;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.junit.jupiter.api.Test;

/**
 * Two servers and a client on loopback, through SimpleServer, SimpleClient and the pipeline.
 */
class FrameworkLoopbackTest
{
	/**
	 * REQ + 1 is the reply id. UNKNOWN has neither a registered type nor a handler.
	 */
	static final int	REQ		= 0x30101;
	static final int	UNKNOWN	= 0x30199;
	static final int	LOGIN	= 0x30103;
	static final int	FAIL	= 0x30105;

	/**
	 * Queues the remote server id of each opened connection, so a test can wait for the handshake
	 * to finish.
	 */
	static class RecordingConnectionHandler extends SimpleConnectionHandler
	{
		BlockingQueue<Integer> remoteServerIDs = new LinkedBlockingQueue<Integer>();

		@Override
		public void connectionOpen(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
		{
			// The base handling runs first, and the id is recorded after it.
			super.connectionOpen(ctx, e);
			remoteServerIDs.add(e.getRemoteServerID());
		}
	}

	static class TestServer extends SimpleServer
	{
		Transmitter					transmitter	= new Transmitter();
		RecordingConnectionHandler	connections	= new RecordingConnectionHandler();
		BlockingQueue<Integer>		replies		= new LinkedBlockingQueue<Integer>();

		/**
		 * The local id is set on the transmitter before initialize hands the transmitter to the
		 * server.
		 */
		TestServer(int serverID)
		{
			transmitter.setLocalServerID(serverID);
			initialize(new DefaultController(), transmitter, connections, null, 2);
		}

		@Override
		public void registerProtoBufType()
		{
			super.registerProtoBufType();
			// Both the request id and the reply id carry an Int32Value.
			controller.registerMessageLite(REQ, Int32Value.getDefaultInstance());
			controller.registerMessageLite(REQ + 1, Int32Value.getDefaultInstance());
		}

		@Override
		public void registerMessageHandler()
		{
			super.registerMessageHandler();
			MessageHandler requestHandler = new MessageHandler()
			{
				@Override
				public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
				{
					int value = ((Int32Value) message.getProtoBufMessage()).getValue();
					// The reply goes back to the sender under REQ + 1: a request of 41 gets 42.
					transmitter.sendToServer(sender, REQ + 1, Int32Value.of(value + 1));
					return HandlerAction.TERMINAL;
				}
			};
			MessageHandler replyHandler = new MessageHandler()
			{
				@Override
				public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
				{
					replies.add(((Int32Value) message.getProtoBufMessage()).getValue());
					return HandlerAction.TERMINAL;
				}
			};
			// Each supplier returns the same handler instance on every call.
			controller.addHandler(REQ, () -> requestHandler);
			controller.addHandler(REQ + 1, () -> replyHandler);
		}
	}

	static Protocol protocol(int id, int value)
	{
		Protocol protocol = new Protocol(id);
		protocol.setProtoBufMessage(Int32Value.of(value));
		return protocol;
	}

	@Test
	void serversLearnIdsAndExchangeMessages() throws Exception
	{
		// manage listens and game connects to it, so each side sees the other's id through
		// RecordingConnectionHandler.
		TestServer manage = new TestServer(0x10001);
		manage.openPort(new InetSocketAddress("127.0.0.1", 22001));
		TestServer game = new TestServer(0x30001);
		game.connectTo(new InetSocketAddress("127.0.0.1", 22001));

		// Each side records the other's id, with a 5 s limit per side.
		assertEquals(0x30001, manage.connections.remoteServerIDs.poll(5, TimeUnit.SECONDS));
		assertEquals(0x10001, game.connections.remoteServerIDs.poll(5, TimeUnit.SECONDS));

		game.transmitter.sendToServer(0x10001, protocol(REQ, 41));
		assertEquals(42, game.replies.poll(5, TimeUnit.SECONDS));

		// nobody registered this id: it is dropped and the connection stays up
		game.transmitter.sendToServer(0x10001, protocol(UNKNOWN, 1));
		// This REQ must still get its reply of 8, which shows the connection survived. The 200 ms
		// poll after it checks that UNKNOWN brought no reply.
		game.transmitter.sendToServer(0x10001, protocol(REQ, 7));
		assertEquals(8, game.replies.poll(5, TimeUnit.SECONDS));
		assertNull(game.replies.poll(200, TimeUnit.MILLISECONDS));
	}

	@Test
	void throwingClientHandlerAnswersErrorWithCallback() throws Exception
	{
		Controller serverController = new DefaultController();
		Transmitter serverTransmitter = new Transmitter();
		serverController.registerMessageLite(LOGIN, Int32Value.getDefaultInstance());
		serverController.registerMessageLite(FAIL, Int32Value.getDefaultInstance());
		MessageHandler loginHandler = new MessageHandler()
		{
			@Override
			public HandlerAction handleMessage(Channel channel, SocketAddress remoteAddress, Protocol message)
			{
				// LOGIN arrives through handleMessage with the raw channel and registers that
				// channel as a client node built from the sent value, 7. The FAIL that follows is
				// then handled through handleClientMessage.
				serverTransmitter.addClientNode(new CorgiUID(((Int32Value) message.getProtoBufMessage()).getValue(), 0, 1, null), channel);
				return HandlerAction.TERMINAL;
			}
		};
		MessageHandler failingHandler = new MessageHandler()
		{
			@Override
			public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
			{
				// The callback, 99 here, and the transmitter are set before the throw, and the
				// error response is expected to carry that callback.
				setExceptionCallbackForClient(((Int32Value) message.getProtoBufMessage()).getValue());
				setTransmitter(serverTransmitter);
				throw new IllegalStateException("handler fails");
			}
		};
		serverController.addHandler(LOGIN, () -> loginHandler);
		serverController.addHandler(FAIL, () -> failingHandler);
		SimpleClient clientPort = new SimpleClient();
		clientPort.initialize(serverController, serverTransmitter, null, 2);
		clientPort.openPort(new InetSocketAddress("127.0.0.1", 22002));

		// the client side: the same pipeline without server ids
		BlockingQueue<CommonProtocols.ErrorRes> errors = new LinkedBlockingQueue<CommonProtocols.ErrorRes>();
		Controller clientController = new DefaultController();
		// Id 1 is the id under which the error response arrives on the client.
		clientController.registerMessageLite(1, CommonProtocols.ErrorRes.getDefaultInstance());
		MessageHandler errorHandler = new MessageHandler()
		{
			@Override
			public HandlerAction handleMessage(Channel channel, SocketAddress remoteAddress, Protocol message)
			{
				errors.add((CommonProtocols.ErrorRes) message.getProtoBufMessage());
				return HandlerAction.TERMINAL;
			}
		};
		clientController.addHandler(1, () -> errorHandler);
		Transmitter clientTransmitter = new Transmitter();
		ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new SimpleNetworkPipelineFactory(clientController, clientTransmitter, null, false, 1));
		// Blocks until the connection attempt completes, so both sends have a channel.
		Channel channel = bootstrap.connect(new InetSocketAddress("127.0.0.1", 22002)).awaitUninterruptibly().getChannel();

		// LOGIN goes first on the same channel, so the client node exists when FAIL is handled.
		clientTransmitter.send(channel, protocol(LOGIN, 7));
		clientTransmitter.send(channel, protocol(FAIL, 99));

		CommonProtocols.ErrorRes error = errors.poll(5, TimeUnit.SECONDS);
		// The expected result code and the callback 99 sent with FAIL.
		assertEquals(2097153, error.getResult());
		assertEquals(99, error.getCallback());
	}
}
