/*
 * Logs each connection to the manage server as it opens and closes. On close it marks the remote
 * server's ServerInfo with status 3, sends that info to the servers that care about it, and only
 * then drops it from ServerDataMS.serverSynchronizer, so the notice goes out while the entry still
 * exists.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.core.ConnectionEvent;
import com.jalrevex.corgi.core.ConnectionHandler;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageServerConnectionHandler extends ConnectionHandler
{
	private static final Logger logger = LoggerFactory.getLogger(ManageServerConnectionHandler.class);

	@Override
	public void connectionOpen(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
	{
		logger.warn("connection Open localAddr={} connected remoteAddr={}， remoteServerID = {}", new Object[] { ctx.getChannel()
				.getLocalAddress(), ctx.getChannel().getRemoteAddress(), Integer.toHexString(e.getRemoteServerID()) });
	}

	@Override
	public void connectionClose(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
	{
		logger.warn("connection Close localAddr={} connected remoteAddr={}， remoteServerID = {}", new Object[] { ctx.getChannel()
				.getLocalAddress(), ctx.getChannel().getRemoteAddress(), Integer.toHexString(e.getRemoteServerID()) });

		// Looked up by the remote server ID carried on the connection event.
		ServerInfo serverInfo = ServerDataMS.serverSynchronizer.getServer(e.getRemoteServerID());
		if (serverInfo != null)
		{
			// Status 3 is the value that receiving ManageClientHandler instances treat as
			// detaching the server's ServerInfo from their nodes.
			serverInfo.setStatus(3);
		} else
		{
			logger.error("connection Close serverInfo is null");
		}
		ServerDataMS.serverSynchronizer.sendThisServerToCareServers(serverInfo);

		// Removal comes after the broadcast, so later lookups for this ID no longer find the
		// server.
		ServerDataMS.serverSynchronizer.removeServer(e.getRemoteServerID());
	}

}
