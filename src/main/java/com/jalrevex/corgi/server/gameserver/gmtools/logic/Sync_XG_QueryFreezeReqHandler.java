/*
 * Replies to a freeze-list query with every FreezeInfo that FreezeMgr returns, added in iteration
 * order, plus the echoed callback and a result code. No filtering or paging is done, so an empty
 * FreezeMgr list yields a reply with no entries but the same result code.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.gmtools.freeze.FreezeMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryFreezeReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_QueryFreezeReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv Sync_XG_QueryFreezeReqHandler");
        ServersProtocolsForServer.Sync_XG_QueryFreezeReq request = (ServersProtocolsForServer.Sync_XG_QueryFreezeReq)message.getProtoBufMessage();
        ServersProtocolsForServer.Sync_GX_QueryFreezeRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryFreezeRes.newBuilder();

        for (CommonProtocols.FreezeInfo freezeInfo : FreezeMgr.getInstance().getFreezeInfo())
        {
            builder.addFreezeInfos(freezeInfo);
        }
        builder.setCallback(request.getCallback());
        // The result code is fixed, since no branch in this handler reports failure.
        builder.setResult(606224);
        ServerDataGS.transmitter.sendToServer(sender, 550946, builder.build());
        return HandlerAction.TERMINAL;
    }
}
