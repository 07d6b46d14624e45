/*
 * Handles the 86022 reload-config reply. It looks up the sender's ServerInfo by server ID and sets
 * its version state to 2 when the result equals 86017, to 3 when it equals 86018, and leaves it
 * unchanged for any other result.
 */
package com.jalrevex.corgi.server.manageserver;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.ManageProtocolsForServer;
import com.jalrevex.corgi.protocol.Protocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReloadConfigConfirmHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(ReloadConfigConfirmHandler.class);

    @Override
    public MessageHandler.HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("receive reloadConfigConfirmHandler, serverId = {}", sender.getServerID());

        ManageProtocolsForServer.ReloadConfigRes request = (ManageProtocolsForServer.ReloadConfigRes) message.getProtoBufMessage();
       
        // The entry comes from ServerDataMS.serverSynchronizer, which holds the servers currently
        // registered with the manage server.
        ServerInfo thisServer = ServerDataMS.serverSynchronizer.getServer(sender.getServerID());
        if (request.getResult() == 86017 )
        {
            thisServer.setVersionState(2);
        }
        else if (request.getResult() == 86018 )
        {
        	thisServer.setVersionState(3);
        }

        // Returns TERMINAL whatever the result value is.
        return HandlerAction.TERMINAL;
    }
}
