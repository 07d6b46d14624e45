/*
 * Starts the purchase server. It loads logging, reads the listener ports from the command line and
 * builds the database cluster in ServerDataPUS. It then starts the PurchaseData sender thread,
 * loads config and command processors, and reads the ManagerServer config for its GM tools port
 * before opening the HTTP listeners. The first two arguments (CY port, then GM port) are required,
 * while arguments three to six are optional and a port left at 0 keeps that listener closed. If
 * any listener fails to start, the process ends with exit code 0.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.gameconfiguration.KodThreadName;
import com.jalrevex.corgi.gameconfiguration.LogBackConfigLoader;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.DBCluster;
import com.jalrevex.corgi.server.common.DBServerConfigMgr;
import com.jalrevex.corgi.server.common.ServerConfigParser;
import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.corgi.server.manageserver.SvnVersionManager;
import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfig;
import com.jalrevex.gamedata.managerconfig.ManagerServerConfigMgr;
import com.jalrevex.gamedata.managerconfig.ServerConfig;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main
{
	private static final Logger logger = LoggerFactory.getLogger(Main.class);
	
	public static void main(String[] args) throws Exception
	{
		LogBackConfigLoader.load();

		String version = new SvnVersionManager().loadVersion();
		// A null version is logged as 0.
		logger.warn( "PurchaseServer Svn version  :" + (null == version ? 0 : version) ); 

		int portForCY = 0;
		int portForGM = 0;
		int portCmge = 0;
		int portEFun = 0;
		int portEFunWeb = 0;
		int portAppota = 0;

		// With fewer than two arguments the process exits; for example, args 8080 8081 give
		// portForCY=8080 and portForGM=8081 and leave the four optional ports at 0.
		if (args.length >= 2)
		{
			portForCY = Integer.parseInt(args[0]);
			portForGM = Integer.parseInt(args[1]);
		}
		else
		{
			logger.error("please enter the server port and portForGM");
			System.exit(0);
		}

		// Optional ports are read by position, so giving portEFun (the fourth argument) requires a
		// value for portCmge as the third; passing 0 there keeps Cmge closed.
		if (args.length >= 3)
			portCmge = Integer.parseInt(args[2]);
		else
			logger.warn("Cmge port is not open!");
		if (args.length >= 4)
			portEFun = Integer.parseInt(args[3]);
		else
			logger.warn("EFun port is not open");
		if (args.length >= 5)
			portEFunWeb = Integer.parseInt(args[4]);
		else
			logger.warn("EFunWeb port is not open");
		if (args.length >= 6)
			portAppota = Integer.parseInt(args[5]);
		else
			logger.warn("Appota port is not open");

		//---reload db server config---
		AreaData.setAreaId(-2);
		// Area id and timezone are set before the cluster is built, since DBCluster is given
		// AreaData.getAreaId().
		TimeZoneData.setTimezone(8);
		DBServerConfigMgr.getInstance().reload();
		String dbServerCfg = DBServerConfigMgr.getInstance().asXML();
		try
		{
			// If the cluster can't be built, the config XML and stack trace are logged and main
			// returns before any thread or listener is started.
			ServerDataPUS.dbCluster = new DBCluster(dbServerCfg, AreaData.getAreaId(), 262144);
		}
		catch (Exception ex)
		{
			logger.error("create DBCluster failed, {} dbServerCfg:\n{}", ExceptionUtils.getStackTrace(ex), dbServerCfg);
			return;
		}
		
		// KodLog is initialised with the cluster, so this has to follow its creation.
		KodLog.Init(ServerDataPUS.dbCluster);
		
		// The sender thread starts polling ServerDataPUS.purchaseDatas from here, before any
		// listener is open; entries queued later are picked up on its next half-second pass.
		Thread purchaseThread = new Thread(new PurchaseData(), KodThreadName.genName("purchaseDataRunnable"));
		purchaseThread.start();

		PurchaseServerConfig.getInstance().reload();

		ServerDataPUS.cmdProcMgr.init();

		//---get open ManagerHttpServer ---
		ManagerServerConfigMgr.getInstance().reload();

		// The ManagerServer entry supplies the GM tools port stored in PurchaseServerConfig;
		// malformed XML makes main return with the sender thread already running and no listener
		// open.
		ServerConfig serverConfig = ManagerServerConfigMgr.getInstance().getServer("ManagerServer");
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

		int managerGMToolsPort = parser.parseInt("PortForGM");

		PurchaseServerConfig.getInstance().setManagerGMToolsPort(managerGMToolsPort);

		// The GM listener is always started; the others start only when their port is non-zero,
		// and each failed start exits the process.
		if (ServerDataPUS.httpServerForGM.start(portForGM))
			logger.warn("purchaseServer start GM Port successfully. portforGM[{}]", portForGM);
		else
		{
			logger.error("purchaseServer GM Port start failed !!!");
			System.exit(0);
		}

		if (portForCY != 0)
		{
			if (ServerDataPUS.cyAggregateHttpServer.start(portForCY))
				logger.warn("purchaseServer CY start successfully. portForCY [{}]", portForCY);
			else
			{
				logger.error("purchaseServer CY start failed !!!");
				System.exit(0);
			}
		}

		if (portCmge != 0)
		{
			if (ServerDataPUS.cmgeHttpServer.start(portCmge))
				logger.warn("purchaseServer Cmge start successfully. portCmge [{}]", portCmge);
			else
			{
				logger.error("purchaseServer Cmge start failed !!!");
				System.exit(0);
			}
		}

		if (portEFun != 0)
		{
			if (ServerDataPUS.eFunHttpServer.start(portEFun))
				logger.debug("purchaseServer EFun start successfully. PortEFun [{}]", portEFun);
			else
			{
				logger.error("purchaseServer EFun start failed !!!");
				System.exit(0);
			}
		}

		if (portEFunWeb != 0)
		{
			if (ServerDataPUS.eFunWebServer.start(portEFunWeb))
				logger.debug("purchaseServer EFunWeb start successfully. PortEFunWeb [{}]", portEFunWeb);
			else
			{
				logger.error("purchaseServer EFunWeb start failed !!!");
				System.exit(0);
			}
		}

		if (portAppota != 0)
		{
			if (ServerDataPUS.appotaServer.start(portAppota))
				logger.debug("purchaseServer Appota start successfully. portAppota [{}]", portAppota);
			else
			{
				logger.error("purchaseServer Appota start failed !!!");
				System.exit(0);
			}
		}
	}
}
