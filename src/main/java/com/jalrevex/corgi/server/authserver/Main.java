/*
 * Starts the auth server process. It loads the logging config and the manager address, takes the
 * server name from the first argument, and registers the base-info loader. It then initializes
 * both the client port (AuthClient) and the server link (SimpleServer) with one controller. Only
 * the manager connection is opened here; AuthServerManageClientHandler finishes startup from the
 * login response. A TERM signal runs the same ShutdownReqHandler as the manager's shutdown
 * request.
 */
package com.jalrevex.corgi.server.authserver;

import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.LogBackConfigLoader;
import com.jalrevex.corgi.gameconfiguration.ShutdownReqHandler;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.SimpleConnectionHandler;
import com.jalrevex.corgi.server.SimpleServer;
import com.jalrevex.corgi.server.common.CommonServerConfig;
import com.jalrevex.corgi.server.common.ManagerAddressConfigMgr;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.common.StreamLoaderDispatchMgr;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;
import com.jalrevex.corgi.server.manageserver.SvnVersionManager;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

/**
 * Entry point of the auth server (type 131072). It logs into the manager server with its name
 * (argument, default "AuthServer"); the login response brings its ports, the account database and
 * the configs, and opens the ports.
 */
public class Main
{
	private static final Logger logger = LoggerFactory.getLogger(Main.class);

	public static void main(String[] args) throws Exception
	{
		LogBackConfigLoader.load();
		String version = new SvnVersionManager().loadVersion();
		// A missing version is logged as 0.
		logger.warn("AuthServer Svn version  :" + (null == version ? 0 : version));
		ManagerAddressConfigMgr.getInstance().load();

		String serverName = "AuthServer";
		// Only args[0] is read; any further arguments are ignored.
		if (0 != args.length)
			serverName = args[0];

		// Registered before the manager connection, so the streams in the login response have a
		// loader to dispatch to.
		StreamLoaderDispatchMgr.getInstance().register(AppPath.file_BaseInfo, BaseInfoConfigMgr.getInstance());

		CommonServerConfig.getInstance().setServerName(serverName);
		logger.warn("Server Name: {}", CommonServerConfig.getInstance().getServerName());

		// Both network sides are initialized with this one controller, which carries the shutdown
		// registration below.
		Controller controller = new DefaultController();
		// 546081: the manager server shuts the auth servers down
		controller.registerMessageLite(546081, ServersProtocolsForServer.ShutdownReq.getDefaultInstance());
		controller.addHandler(546081, ServerUtil.getFacilityMessageHandlerFactory(new ShutdownReqHandler()));

		ServerDataAS.authClient = new AuthClient();
		// Only initialized here. Its client port is opened later, from the login response.
		ServerDataAS.authClient.initialize(controller, ServerDataAS.transmitter, null, CommonServerConfig.OPT_serverThreadNum);

		// The same instance is returned by the connection handler and passed to
		// SimpleServer.initialize.
		ManageClientHandler loginResHandler = new AuthServerManageClientHandler();
		SimpleConnectionHandler connectionHandler = new SimpleConnectionHandler()
		{
			@Override
			public ManageClientHandler getLoginResHandler()
			{
				return loginResHandler;
			}

			@Override
			public List<Integer> getSupportProtocols()
			{
				// 131072 is both the only supported protocol and the local server type.
				return Arrays.asList(131072);
			}

			@Override
			public int getLocalServerType()
			{
				return 131072;
			}

			@Override
			public String getServerName()
			{
				// Read on every call, so it returns the name set above.
				return CommonServerConfig.getInstance().getServerName();
			}
		};
		ServerDataAS.authServer = new SimpleServer();
		ServerDataAS.authServer.initialize(controller, ServerDataAS.transmitter, connectionHandler, loginResHandler, CommonServerConfig.OPT_serverThreadNum);

		logger.warn("authServer connecting manager server  ip={} port={}", ManagerAddressConfigMgr.getInstance().getManagerServerIP(), ManagerAddressConfigMgr.getInstance().getManagerServerPort());
		// Everything else waits for processServerLoginRes.
		ServerDataAS.authServer.connectTo(new InetSocketAddress(ManagerAddressConfigMgr.getInstance().getManagerServerIP(), ManagerAddressConfigMgr.getInstance().getManagerServerPort()));
		// Installed after the connect call. A TERM that arrives before this line gets the JVM's
		// default handling.
		Signal.handle(new Signal("TERM"), new ShutdownReqHandler());
	}
}
