/*
 * Sets up one node that both accepts connections and dials other servers over the same pipeline.
 * initialize replaces null arguments with defaults, links the transmitter to the login handler,
 * and builds one SimpleNetworkPipelineFactory with ServerNetworkHandler for both a ServerBootstrap
 * and a ClientBootstrap. It then registers message types and handlers. openPort and connectTo
 * require initialize to have run. connectTo blocks its caller until a connection succeeds, and
 * message IDs 86018, 86020 and 86021 all reach the one shared ManageClientHandler.
 */
package com.jalrevex.corgi.server;

import com.jalrevex.common.RandomWrapper;
import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.MessageHandlerFactory;
import com.jalrevex.corgi.core.Transmitter;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.concurrent.Executors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common functions for a simple server.
 */
public class SimpleServer 
{
	// servers use ServerBootstrap
	ServerBootstrap					serverBootstrap;
	/**
	 * Used only by connectTo for outgoing connections, which get the same pipeline as accepted
	 * ones.
	 */
	ClientBootstrap                 clientBootstrap;
	// 自定义控制器
	protected Controller			controller;
	// Server的pipeline工厂
	ChannelPipelineFactory			pipelineFactory;
	// 消息收发器
	Transmitter						transmitter;
	// 连接器处理
	ConnectionHandler				connectionHandler;

    /**
     * Shared by the three handler factories and handed to transmitter.setAvatarServer in
     * initialize.
     */
    private ManageClientHandler serverLoginClientHandler;
	// 默认执行线程数
	private int						executorThreadNum		= 1;
	private static final Logger logger = LoggerFactory.getLogger(SimpleServer.class);

	/**
	 * 初始化（服务端）
	 * Initialize the simple server.
	 *
	 * @param controller
	 *            message controller
	 * @param transmitter
	 *            message transmitter
	 */
	public void initialize(Controller controller, Transmitter transmitter, ConnectionHandler connectionHandler, ManageClientHandler serverLoginClientHandler,int executorThreadNum)
	{

		// Null arguments fall back to defaults; a default SimpleConnectionHandler never calls
		// serverLogin because its getLoginResHandler returns null.
		if (controller == null)
		{
			this.controller = new DefaultController();
		}
		else
		{
			this.controller = controller;
		}

		if (transmitter == null)
			this.transmitter = new Transmitter();
		else
			this.transmitter = transmitter;

		if (connectionHandler == null)
			this.connectionHandler = new SimpleConnectionHandler();
		else 
			this.connectionHandler = connectionHandler;

		if (serverLoginClientHandler == null)
			this.serverLoginClientHandler = new ManageClientHandler(this.transmitter);
		else 
			this.serverLoginClientHandler = serverLoginClientHandler;

        // Runs after the login handler is chosen, so the transmitter gets the same instance the
        // message handlers will return.
        this.transmitter.setAvatarServer(this.serverLoginClientHandler);
		
		// Zero or a negative count keeps the default of one thread per pool.
		if (executorThreadNum > 0)
			this.executorThreadNum = executorThreadNum;

		// True selects ServerNetworkHandler; one factory serves both bootstraps, so incoming and
		// outgoing channels share the same executors.
		pipelineFactory = new SimpleNetworkPipelineFactory(this.controller, this.transmitter, this.connectionHandler,true, this.executorThreadNum);

		// 创建SocketChannel
		serverBootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		serverBootstrap.setOption("child.tcpNoDelay", true);
		serverBootstrap.setOption("child.keepAlive", true);
		serverBootstrap.setPipelineFactory(pipelineFactory);

		// 创建ClientSocketChannel
		clientBootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		// Client options have no "child." prefix because they apply to the connecting channel
		// itself.
		clientBootstrap.setOption("tcpNoDelay", true);
		clientBootstrap.setPipelineFactory(pipelineFactory);
		
		// customized protocol type registration
		registerProtoBufType();
		// customized protocl type and message handler aggregation
		registerMessageHandler();
	}

	/**
	 * 打开一个端口并且邦定到本机的网络地址(调要在initialize()之后)
	 * Open the port and bind the local address.
	 * @return {@code true} if success to open port.
	 *
	 * @param localAddress
	 *            the socket address of the local machine.
	 */
	public boolean openPort(SocketAddress localAddress)
	{
		// Guards against use before initialize.
		if (serverBootstrap == null)
			throw new NullPointerException("serverBootstap");

		return serverBootstrap.bind(localAddress).isOpen();
	}
	/**
	 * 连接服务器Connects to the specified server.
	 * @param remoteAddress the socket address of the remote server. The
	 *            machine's address and port usually should be bound.
	 */
	public void connectTo(SocketAddress remoteAddress)
	{
		// Guards against use before initialize.
		if (clientBootstrap == null)
			throw new NullPointerException("clientBootStrap");
		
		// The first local port is drawn from about 54000 to 54999 by RandomWrapper; later tries
		// step upward from it.
		int myPortLocal = RandomWrapper.getRandInt(54000, 54999);
		int portDelta = 0;
		ChannelFuture bindFuture = null;
		
		// keeps trying successive local ports until a connection succeeds
		while(true)
		{
			// The modulo keeps the port inside 0 to 65535, e.g. start 54500 with delta 11036 gives
			// 65536 % 65536 = 0, which asks the system for any free port.
			int nowPort = (myPortLocal + portDelta) % 65536;
			portDelta++;
			SocketAddress localSocketAddress = new InetSocketAddress(nowPort);
			clientBootstrap.setOption("localAddress", localSocketAddress);
			bindFuture = clientBootstrap.bind(localSocketAddress);
			
			// Polls every millisecond; an interrupt is only logged and waiting continues, so
			// interruption does not cancel the attempt.
			while(!(bindFuture.isDone()))
			{
				try
				{
					Thread.sleep(1);
				}
				catch (InterruptedException e)
				{
					logger.error(ExceptionUtils.getStackTrace(e));
				}
			}
			
			// A failed bind, such as a port already in use, closes that channel and the loop moves
			// straight to the next port without the three-second pause.
			if(!bindFuture.isSuccess())
				bindFuture.getChannel().close();
			if(bindFuture.isSuccess())
			{
				ChannelFuture connectFuture = bindFuture.getChannel().connect(remoteAddress);
				
				while(!(connectFuture.isDone()))
				{
					try
					{
						Thread.sleep(1);
					}
					catch (InterruptedException e)
					{
						logger.error(ExceptionUtils.getStackTrace(e));
					}
				}

				// Success is the only way out of the loop; the connected channel is left open for
				// the pipeline.
				if (connectFuture.isSuccess())
			    {
				    logger.warn("connect {} success !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", remoteAddress.toString());
					return;  //connect success
				}
				else
				{
					logger.warn("try to connect to {} !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", remoteAddress.toString());
					logger.warn("try to connect to {} ....................................", remoteAddress.toString());
					logger.warn("try to connect to {} ************************************", remoteAddress.toString());
					// Both channels are closed before the pause so the local port is released, and
					// the next try binds the next port; the caller thread stays blocked until the
					// remote server accepts.
					connectFuture.getChannel().close();
					bindFuture.getChannel().close();
					
					try
					{
						Thread.sleep(3000);
					}
					catch (InterruptedException e)
					{
						logger.error(ExceptionUtils.getStackTrace(e));
					}
				}
			}
		}
	}
	/**
	 * Maps each message ID to its protobuf default instance; a subclass override replaces these
	 * registrations unless it calls super.
	 */
	public void registerProtoBufType()
	{
		//服务器之间通讯的协议类型
		controller.registerMessageLite(86018,           ManageProtocolsForServer.ServerLoginRes.getDefaultInstance());
		controller.registerMessageLite(86020,           ManageProtocolsForServer.SyncServers.getDefaultInstance());
		controller.registerMessageLite(-545058,         ServersProtocolsForServer.Sync_GP_PingRes.getDefaultInstance());
		controller.registerMessageLite(86021,           ManageProtocolsForServer.ReloadConfigReq.getDefaultInstance());
	}
	public void registerMessageHandler()
	{
        // Each factory recreates the handler only if the field is null, e.g. after
        // setServerLoginResHandler(null), and otherwise returns the one shared instance.
        controller.addHandler(86018, new MessageHandlerFactory()
        {
            @Override
            public MessageHandler getHandler()
            {
                if(serverLoginClientHandler == null)
                    serverLoginClientHandler = new ManageClientHandler(transmitter);

                return serverLoginClientHandler;
            }
        });

        controller.addHandler(86020, new MessageHandlerFactory()
        {
            @Override
            public MessageHandler getHandler()
            {
                if(serverLoginClientHandler == null)
                    serverLoginClientHandler = new ManageClientHandler(transmitter);

                return serverLoginClientHandler;
            }
        });

        controller.addHandler(86021, new MessageHandlerFactory()
        {
            @Override
            public MessageHandler getHandler()
            {
                if(serverLoginClientHandler == null)
                    serverLoginClientHandler = new ManageClientHandler(transmitter);

                return serverLoginClientHandler;
            }
        });
	}

	/**
	 * The factories pick up the new handler on their next getHandler call; the transmitter keeps
	 * the one given to it in initialize.
	 */
	public void setServerLoginResHandler(ManageClientHandler serverLoginClientHandler)
	{
		this.serverLoginClientHandler = serverLoginClientHandler;
	}
}
