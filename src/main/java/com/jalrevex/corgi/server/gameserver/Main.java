/*
 * Starts a game server process. It loads logging, the version, and the manager address, then takes
 * the server name from the first argument or a default. It registers the file loaders, builds the
 * GameServer and GameClient with one shared controller and transmitter, and stores both in
 * ServerDataGS. Last, it connects to the manager server, whose login reply drives the rest of
 * startup in GameServerManageClientHandler, and installs a TERM signal handler. The loaders must
 * be registered before that connection, because the login reply dispatches files to them by name.
 */
package com.jalrevex.corgi.server.gameserver;

import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.gameconfiguration.AppPath;
import com.jalrevex.corgi.gameconfiguration.LogBackConfigLoader;
import com.jalrevex.corgi.gameconfiguration.ShutdownReqHandler;
import com.jalrevex.corgi.server.common.CommonServerConfig;
import com.jalrevex.corgi.server.common.ManagerAddressConfigMgr;
import com.jalrevex.corgi.server.common.StatisticsConfigMgr;
import com.jalrevex.corgi.server.common.StreamLoaderDispatchMgr;
import com.jalrevex.corgi.server.gameserver.cumulative.data.CumulativeConfigMgr;
import com.jalrevex.corgi.server.gameserver.dungeon.data.DungeonGlobeMgr;
import com.jalrevex.corgi.server.gameserver.exchangeCode.data.ExchangeCodeConfigManager;
import com.jalrevex.corgi.server.gameserver.notice.data.NoticeMgr;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;
import com.jalrevex.corgi.server.manageserver.SvnVersionManager;
import com.jalrevex.gamedata.area.AreaConfigMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.clientmanifest.ClientManifestConfigMgr;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.name.NameConfigMgr;
import com.jalrevex.gamedata.sensitivewords.BanWordsMgr;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetSocketAddress;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

public class Main
{
	private static final Logger logger = LoggerFactory.getLogger(Main.class);

	// 获取当前程序的进程id
	public static int getPid()
	{
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		String info = runtime.getName();

		int index = info.indexOf("@");
		if (index != -1)
		{
			int pid = Integer.parseInt(info.substring(0, index));
			return pid;
		}

		return -1;
	}
	
	public static void main(String[] args) throws DocumentException, Exception
	{
	    LogBackConfigLoader.load();
	    String version = new SvnVersionManager().loadVersion();
	    // A null version is logged as 0.
	    logger.warn("GameServer Svn version  :" + (null == version ? 0 : version));	    	
	    ManagerAddressConfigMgr.getInstance().load();

		String serverName = "GameServer_001";

		// Only the first argument is used as the server name; any others are ignored.
		if (0 != args.length)
			serverName = args[0];

		registerStream();

		CommonServerConfig.getInstance().setServerName(serverName);
		logger.warn("Server Name: {}", CommonServerConfig.getInstance().getServerName());

		Controller controller = new GameController();

		GameServer gameServer = new GameServer();
		// Both endpoints are published in ServerDataGS before the manager connection is made. The
		// login reply later calls openPort on both of them.
		ServerDataGS.gameServer = gameServer;
		
		GameClient gameClient = new GameClient();
		ServerDataGS.gameClient = gameClient;
		
		GameClientConnectionHandler clientConnectionHandler = new GameClientConnectionHandler();
		gameClient.initialize(controller, ServerDataGS.transmitter, clientConnectionHandler, CommonServerConfig.OPT_serverThreadNum);

		// The same handler instance goes into the connection handler and into
		// gameServer.initialize, so both see one login-response handler.
		ManageClientHandler loginResHandler = new GameServerManageClientHandler();
		ConnectionHandler connectionHandler = new GameServerConnectionHandler(loginResHandler);
		gameServer.initialize(controller, ServerDataGS.transmitter, connectionHandler, loginResHandler, CommonServerConfig.OPT_serverThreadNum);

		logger.warn("gameServer connecting manager server  ip={} port={}", ManagerAddressConfigMgr.getInstance().getManagerServerIP(), ManagerAddressConfigMgr.getInstance().getManagerServerPort());
		gameServer.connectTo(new InetSocketAddress(ManagerAddressConfigMgr.getInstance().getManagerServerIP(), ManagerAddressConfigMgr.getInstance().getManagerServerPort()));
		// The TERM handler is installed only after the connect call has been issued.
		Signal.handle(new Signal("TERM"), new ShutdownReqHandler());
	}
	
	public static void registerStream()
	{
		// Each config file path is mapped to the manager that parses it.
		// StreamLoaderDispatchMgr.loadFromMeomry later routes file contents by these names. Both
		// battle files share one DungeonGlobeMgr, while the manifest and ban-word files each pass
		// a different integer to getInstance.
		StreamLoaderDispatchMgr instance = StreamLoaderDispatchMgr.getInstance();
		instance.register(AppPath.file_AreaConfig, AreaConfigMgr.getInstance());
		instance.register(AppPath.file_common, CommonConfigMgr.getInstance());
		instance.register(AppPath.file_BaseInfo, BaseInfoConfigMgr.getInstance());
		instance.register(AppPath.file_notice, NoticeMgr.getInstance());
		instance.register(AppPath.file_ExchangeCode, ExchangeCodeConfigManager.getInstance());
		instance.register(AppPath.file_statistics, StatisticsConfigMgr.getInstance());
		instance.register(AppPath.file_playerNameConfig, NameConfigMgr.getInstance());
		instance.register(AppPath.file_Battle_09000101, DungeonGlobeMgr.getInstance());
		instance.register(AppPath.file_Battle_09000102, DungeonGlobeMgr.getInstance());
		instance.register(AppPath.file_ClientManifest_Android, ClientManifestConfigMgr.getInstance(1));
		instance.register(AppPath.file_ClientManifest_iPhone, ClientManifestConfigMgr.getInstance(2));
		instance.register(AppPath.file_gagBanWords, BanWordsMgr.getInstance(2));
		instance.register(AppPath.file_NameBanWords, BanWordsMgr.getInstance(1));
		instance.register(AppPath.file_CumulativeConfig, CumulativeConfigMgr.getInstance());
		
	}
}
