/*
 * Starts the gateway in order: logging, a version log line, the two ports from the arguments, a
 * config reload, command registration, and then both HTTP servers.
 */
package com.jalrevex.corgi.server.gatewayserver;

import com.jalrevex.corgi.gameconfiguration.LogBackConfigLoader;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;
import com.jalrevex.corgi.server.manageserver.SvnVersionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main
{
	private final static Logger logger = LoggerFactory.getLogger(Main.class);

    public static void main(String[] args) throws Exception
    {
    	LogBackConfigLoader.load();
 
    	String version = new SvnVersionManager().loadVersion();
		logger.warn("GatewayServer Svn version  :" + ( null == version ? 0 : version ));

		int port = 0;
		int portForGM = 0;
		// With fewer than two arguments, or if either server fails to start, the process exits
		// with status 0. A non-numeric port makes parseInt throw.
		if (args.length >= 2)
		{
			port = Integer.parseInt(args[0]);
			portForGM = Integer.parseInt(args[1]);
		}
		else
		{
			logger.error("please enter the server port and portForGM");
			System.exit(0);
		}

		GatewayConfig.getInstance().reload();
		
		// Commands are registered before the servers start so that the first GM request can find
		// them.
		ServerDataGWS.cmdProMgr.init();
		
		if(ServerDataGWS.httpServer.start(port) && ServerDataGWS.httpServerForGM.start(portForGM))
		{
			logger.warn("gateway server start successfully. port [{}], portforGM[{}]", port, portForGM);
		}
		else
		{
			logger.error("gateway server start failed.");
			System.exit(0);
		}
    }
}
