/*
 * Serves a query for the weekly rank list. The request's isLastWeek flag picks either last week's
 * or this week's Rank list from RankMgr. Each Rank becomes an MfRankInfo holding the player id,
 * the player name, the week point, the layer reached and the week rank. The reply carries these
 * entries in list order, with the echoed callback and a fixed result code.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryMfRankReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_QueryMfRankReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("Sync_XG_QueryMfRankReqHandler");
        ServersProtocolsForServer.Sync_XG_QueryMfRankReq request = (ServersProtocolsForServer.Sync_XG_QueryMfRankReq)message.getProtoBufMessage();
        ServersProtocolsForServer.Sync_GX_QueryMfRankRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryMfRankRes.newBuilder();
        int result = 561168;
        ArrayList<Rank> ranks = null;
        if (request.getIsLastWeek())
        {
            ranks = RankMgr.getInstance().getLastWeekRank();
        }
        else
        {
            ranks = RankMgr.getInstance().getThisWeekRank();
        }
        
        // The clock is read once, before the loop, so every entry's point and layer are computed
        // against the same instant.
        long now = System.currentTimeMillis();
        for (Rank rank : ranks)
        {
            CommonProtocols.MfRankInfo.Builder info = CommonProtocols.MfRankInfo.newBuilder();
            info.setPlayerId(rank.getPalyerId());
            
            PlayerNode node = ServerDataGS.playerManager.getMemoryPlayerNode(rank.getPalyerId());
            info.setPlayerName(node.getGamePlayer().getFixName());
            
            // Point and layer come from getRealWeekPoint at that instant, while the rank is read
            // from getWeekRank, which takes no time argument.
            Rank.RankInfo ri = rank.getRealWeekPoint(now);
            info.setPoint(ri.point);
            info.setArrivalLayer(ri.layer);
            info.setRank(rank.getWeekRank());

            builder.addMfRankInfos(info);
        }
        
        builder.setCallback(request.getCallback());
        builder.setResult(result);
        ServerDataGS.transmitter.sendToServer(sender, 549666, builder.build());

        return HandlerAction.TERMINAL;
    }
}
