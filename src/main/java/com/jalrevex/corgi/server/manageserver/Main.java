/*
 * Starts the manager server in a fixed order: logging, then manager and database settings and the
 * parsed server configuration, then time zone and statistics, then the database cluster, and then
 * all configuration through ConfigMgr before the network parts. Later steps use what earlier ones
 * stored in ServerDataMS, for example the ConfigMgr loads query ServerDataMS.dbCluster, so the
 * call order is required. A parser or statistics failure returns from main, while a cluster,
 * config or port failure ends the process with exit code 1. It finishes by opening the server, GM
 * and proxy ports and installing a TERM signal handler.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.core.ConnectionHandler;
import com.jalrevex.corgi.core.Controller;
import com.jalrevex.corgi.core.DefaultController;
import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.KodThreadName;
import com.jalrevex.corgi.gameconfiguration.LogBackConfigLoader;
import com.jalrevex.corgi.gameconfiguration.ShutdownReqHandler;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.CommonServerConfig;
import com.jalrevex.corgi.server.common.DBCluster;
import com.jalrevex.corgi.server.common.DBServerConfigMgr;
import com.jalrevex.corgi.server.common.ManagerAddressConfigMgr;
import com.jalrevex.corgi.server.common.ServerConfigParser;
import com.jalrevex.corgi.server.common.Statistics;
import com.jalrevex.corgi.server.common.StatisticsRunnable;
import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.gamedata.area.AreaConfigMgr;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.managerconfig.ManagerServerConfigMgr;
import com.jalrevex.gamedata.managerconfig.ServerConfig;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.DocumentException;
import org.hyperic.sigar.SigarException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

public class Main
{
	private static final Logger logger = LoggerFactory.getLogger(Main.class);

	public static void main(String[] args) throws Exception
	{	
		// 初始化LogBack
		LogBackConfigLoader.load();
		// A null version is logged as 0.
		String version = new SvnVersionManager().loadVersion();
		logger.warn("ManagerServer Svn version  :" + (null == version ? 0 : version));

		String serverName = "ManagerServer";
				
		DBServerConfigMgr.getInstance().reload();
		ManagerServerConfigMgr.getInstance().reload();

		// Looks up this server's entry by its fixed name; its configuration text is parsed below
		// for the time zone and the ports.
		ServerConfig serverConfig = ManagerServerConfigMgr.getInstance().getServer(serverName);
		ManagerAddressConfigMgr.getInstance().load();

		ServerConfigParser parser = null;
		try 
		{
			parser = new ServerConfigParser(serverConfig.getServerConfig());
		} 
		catch (DocumentException ex) 
		{
			logger.error("create ServerConfigParser failed, cfg: \n{}\n{}", serverConfig.getServerConfig(), ExceptionUtils.getStackTrace(ex));
			return;
		}
		
		logger.warn("Server Name: {}", serverConfig.getName());
		
		// 设置时区
		TimeZoneData.setTimezone(parser.parseInt("TimeZone"));
		// The area id is set before the database cluster is built, which reads it back through
		// AreaData.getAreaId.
		AreaData.setAreaId(-2);

		// 初始化统计
		try 
		{
			// If building Statistics throws, no statistics thread is started and main returns.
			ServerDataMS.statistics = new Statistics(serverConfig.getName());
			Thread statisticsThread = new Thread(new StatisticsRunnable(), KodThreadName.genName("KOD_StatisticsRunnable"));
			statisticsThread.start();
		}
		catch (SigarException ex)
		{
			logger.error("initializeStatisticsThread failed: \n{}", ExceptionUtils.getStackTrace(ex));
			return;
		}

		// 初始化 DBClient
		String dbServerCfg = DBServerConfigMgr.getInstance().asXML();
		try 
		{	
			// 1024 * 64 = 65536, passed as the cluster's third argument for the manager database.
			final int maxPacketSizeToPruneManagerDB = 1024 * 64;
			ServerDataMS.dbCluster = new DBCluster(dbServerCfg, AreaData.getAreaId(), maxPacketSizeToPruneManagerDB);
		}
		catch (Exception ex)
		{	
			logger.error("create DBCluster failed, {} dbServerCfg:\n{}", ExceptionUtils.getStackTrace(ex), dbServerCfg);
			System.exit(1);
		}
		
		// load config
		if(!ConfigMgr.getInstance().loadAllXml())
		{
			logger.error("load config error !!! ");
			System.exit(1);
		}
		
		// reloadClientConfig reads the CLIENT group that loadAllXml fills, so it must run after
		// it.
		if(!ConfigMgr.reloadClientConfig())
		{
			logger.error("load client config error !!! ");
			System.exit(1);
		}
		AreaConfigMgr.getInstance().init();
		CommonConfigMgr.getInstance().init();
		
		Controller controller = new DefaultController();
		// Both components share the controller and transmitter and receive the command-line
		// arguments.
		ServerDataMS.syncClient.initialize(args, controller, ServerDataMS.transmitter);
		ServerDataMS.forwardMgr.initialize(args, controller, ServerDataMS.transmitter);
		
		KodLog.Init(ServerDataMS.dbCluster);
		
		ServerDataMS.cmdProMgr.Init();

		ManagerServer manageServer = new ManagerServer();
		ConnectionHandler connectionHandler = new ManageServerConnectionHandler();
		
		ServerDataMS.transmitter.setLocalServerID(serverConfig.getServerID());
		// Messages for the servers of an area go to the logged-in servers the synchronizer lists there.
		ManageClientHandler serversOfArea = new ManageClientHandler(ServerDataMS.transmitter)
		{
			@Override
			public List<InternalServerNode> getDstServersByServerType(int areaID, int serverType)
			{
				List<InternalServerNode> nodes = new ArrayList<InternalServerNode>();
				for (ServerInfo server : ServerDataMS.serverSynchronizer.getServersCopy().values())
				{
					// Each matching server becomes a new node holding its id and info; when
					// nothing matches, the list is empty.
					if (server.getType() == serverType && server.isInArea(areaID))
					{
						InternalServerNode node = new InternalServerNode();
						node.setServerID(server.getId());
						node.setServerInfo(server);
						nodes.add(node);
					}
				}
				return nodes;
			}
		};
		manageServer.initialize(controller, ServerDataMS.transmitter, connectionHandler, serversOfArea, CommonServerConfig.OPT_managerserverThreadNum);
		
		// This parse is outside the try below, so an exception here leaves main directly instead
		// of calling exit(1).
		int portForServer = parser.parseInt("PortForServer");
		logger.warn("manageServer openPort portForServer={}", portForServer);

		// 提供给GM后台的HTTP端口
		try
		{
			int portForGMTools = parser.parseInt("PortForGM");
			logger.warn("httpServer openPort portForGMTools={}", portForGMTools);
			boolean portForGMToolsOpen = ServerDataMS.gmServer.start(portForGMTools);
			
			// 代理服务器给GMTOOLS同步数据的端口
			int portForProxy = parser.parseInt("PortForProxy");
			logger.warn("proxyServer openHttpPort portForProxy={}", portForProxy);
			boolean portForProxyOpen = ServerDataMS.proxyServer.start(portForProxy);
			
			// openPort is the left operand, so it always runs; if any of the three starts returns
			// false, the success line is skipped and start-up continues.
			if(manageServer.openPort(new InetSocketAddress(portForServer)) && portForGMToolsOpen && portForProxyOpen) 
				logger.warn("managerServer start success!!!");
		}
		catch(Exception e)
		{
			// Any exception from parsing the GM or proxy port, or from starting those servers or
			// the main port, ends the process.
			logger.error("Bind port failed !!! {}", ExceptionUtils.getStackTrace(e));
			System.exit(1);
		}		

		// 关闭信号接收器
		Signal.handle(new Signal("TERM"), new ShutdownReqHandler());
	}
}
