/*
 * Completes a server's login when message 0x00015003 arrives from it: its registered record is
 * marked normal, then it is sent the running servers it cares about, and it is offered to running
 * servers that care about its type.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerLoginConfirmHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(ServerLoginConfirmHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		if (message.getId() == 0x00015003)
		{
			logger.info("ServerLoginConfirmHandler, serverId = {}", sender.getServerID());

			ServerInfo thisServer = ServerDataMS.serverSynchronizer.getServer(sender.getServerID());

			// Must come before both sync calls, which only consider servers in the normal state;
			// until now the server is still logging in.
			thisServer.setStatus(ServerInfo.SERVER_STATUS_NORMAL);

			// 向该服务器推荐其所关注的服务器
			ServerDataMS.serverSynchronizer.sendCareServersToThisServer(sender, thisServer);

			// 将该服务器推荐给其它曾经关注它的服务器
			ServerDataMS.serverSynchronizer.sendThisServerToCareServers(thisServer);
		}

		// Returned for every message, whether or not its id matched.
		return HandlerAction.TERMINAL;
	}

}
