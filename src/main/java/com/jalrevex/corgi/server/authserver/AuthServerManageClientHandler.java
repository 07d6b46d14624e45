/*
 * Drives the auth server's startup once the manager accepts its login. The config streams are
 * loaded and the server's own config is parsed. The account database cluster and the platform
 * address are then set in ServerDataAS, both ports are opened, and the manager is told that
 * startup is done. Reload requests go through the same loadStreams and answer with a success or
 * failure code. The dbCluster and platform fields set here are read later by the platform login
 * handlers.
 */
package com.jalrevex.corgi.server.authserver;

import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer.ReloadConfigRes;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer.StreamObject;
import com.jalrevex.corgi.server.common.DBCluster;
import com.jalrevex.corgi.server.common.ServerConfigParser;
import com.jalrevex.corgi.server.common.StreamLoaderDispatchMgr;
import com.jalrevex.corgi.server.common.ZipUtil;
import com.jalrevex.corgi.server.manageserver.ManageClientHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.dom4j.DocumentException;
import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the manager server's replies: the login response that starts the auth server (configs,
 * account database, ports) and config reloads.
 */
public class AuthServerManageClientHandler extends ManageClientHandler
{
	private static final Logger logger = LoggerFactory.getLogger(AuthServerManageClientHandler.class);

	public AuthServerManageClientHandler()
	{
		// The same shared transmitter is used below to send the reload replies.
		super(ServerDataAS.transmitter);
	}

	@Override
	public void processServerLoginRes(ServerNode managerServer, int result, int serverID, String ServerCfg, String dbServerCfg,
			List<StreamObject> serverStreamObjects, List<StreamObject> clientsObjects, int areaId, int timeZone)
	{
		logger.warn("serverID = 0x{}", Integer.toHexString(serverID));
		// Set before the result check, so it applies even when startup is refused.
		TimeZoneData.setTimezone(timeZone);

		// Startup proceeds only for this result code.
		if (result == 86017)
		{
			// Loaded first so that registered loaders, such as base info, have their data before
			// the ports open. The return value is ignored here, so a stream that fails to
			// decompress does not stop startup.
			loadStreams(serverStreamObjects);

			ServerConfigParser parser = null;
			try
			{
				parser = new ServerConfigParser(ServerCfg);
			}
			catch (DocumentException ex)
			{
				logger.error("create ServerConfigParser failed, cfg: \n{}\n{}", ServerCfg, ExceptionUtils.getStackTrace(ex));
				// A bad server config stops here with no port opened and no confirmation sent to
				// the manager.
				return;
			}

			ServerDataAS.transmitter.setLocalServerID(serverID);
			try
			{
				ServerDataAS.dbCluster = new DBCluster(dbServerCfg, areaId, 0x20000);
			}
			catch (Exception ex)
			{
				logger.error("create DBCluster failed, {} dbServerCfg:\n{}", ExceptionUtils.getStackTrace(ex), dbServerCfg);
				return;
			}

			// Read before the client port opens, so any platform check started by a client login
			// already sees PlatformIP and PlatformPort.
			ServerDataAS.platformIP = parser.parseStr("PlatformIP");
			ServerDataAS.platformPort = parser.parseInt("PlatformPort");

			try
			{
				int portForServer = parser.parseInt("PortForServer");
				logger.info("authServer openPort portForServer={}", portForServer);
				// Both ports are attempted first. serverLoginConfirm is skipped if either openPort
				// returns false.
				boolean portForServerOpen = ServerDataAS.authServer.openPort(new InetSocketAddress(portForServer));

				int portForClient = parser.parseInt("PortForClient");
				logger.info("authClient openPort portForClient={}", portForClient);
				boolean portForClientOpen = ServerDataAS.authClient.openPort(new InetSocketAddress(portForClient));
				if (portForClientOpen && portForServerOpen)
				{
					serverLoginConfirm(managerServer.getServerID(), 2);
					logger.warn("AuthServer start success!!!");
				}
			}
			catch (Exception e)
			{
				logger.error("Bind port failed !!! {}", ExceptionUtils.getStackTrace(e));
				// An exception while parsing a port number or binding a port ends the process.
				System.exit(0);
			}
		}
	}

	@Override
	public void processReloadConfigRes(Channel channel, List<StreamObject> streamObjects, List<StreamObject> clientsObjects, boolean needAddVersion, boolean isServerConfig)
	{
		logger.warn("AuthServer Receive Reload Config !!!");
		ReloadConfigRes.Builder builder = ReloadConfigRes.newBuilder();
		// 86017 is the same code that lets startup proceed. 86018 is sent when any stream failed
		// to decompress.
		builder.setResult(loadStreams(streamObjects) ? 86017 : 86018);
		ServerDataAS.transmitter.send(channel, 86022, builder.build());
	}

	// false when a file fails to decompress; the others are still loaded
	private boolean loadStreams(List<StreamObject> streamObjects)
	{
		boolean ok = true;
		for (StreamObject streamObject : streamObjects)
		{
			try
			{
				// Each buffer is decompressed and then passed by name to the loader registered for
				// it in StreamLoaderDispatchMgr.
				StreamLoaderDispatchMgr.getInstance().loadFromMeomry(streamObject.getName(), ZipUtil.uncompress(streamObject.getStreamBuffer()));
			}
			catch (IOException e)
			{
				ok = false;
				logger.error("zipUnCompress {} failed, {}", streamObject.getName(), ExceptionUtils.getStackTrace(e));
			}
		}
		return ok;
	}
}
