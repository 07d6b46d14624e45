/*
 * Answers a client's request for the current week's floor ranking. While holding the player lock
 * it checks the config and whether the function is open, and asks RankMgr to reset this week's
 * ranking if one is due. It then fills in the sender's current standing and the ranking list. The
 * request callback and result code are always sent back after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MelaleucaFloorConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查询这周排行榜详情
 *
 */
public class CG_MelaleucaFloorThisWeekRankReqHandler extends MessageHandler
{
	private static Logger logger = LoggerFactory.getLogger(CG_QueryMelaleucaFloorInfoReqHandler.class);

    public CG_MelaleucaFloorThisWeekRankReqHandler()
    {
    }

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        GameProtocolsForClient.CG_MelaleucaFloorThisWeekRankReq request = (GameProtocolsForClient.CG_MelaleucaFloorThisWeekRankReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        GameProtocolsForClient.GC_MelaleucaFloorThisWeekRankRes.Builder builder = GameProtocolsForClient.GC_MelaleucaFloorThisWeekRankRes.newBuilder();

        int playerId = sender.getClientUID().getPlayerID();
        int result = 1245338;
        // One timestamp serves the week number, the reset check and every entry's real points, so
        // they agree on the instant. Unlike the last-week handler, the week is used without
        // subtracting one.
        long now = System.currentTimeMillis();
        int week = RankMgr.getWeek(now);
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_MelaleucaFloorThisWeekRankReq... playerId = {}", playerId);

        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (cd != null && cd.get_MelaleucaFloorConfig() != null)
            {
        		//判断功能是否开启
        		if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 43))
        		{
        			result = 4391058;		
        		}
        		else
        		{
	        		MelaleucaFloorConfig config =  cd.get_MelaleucaFloorConfig();
	        		
					// 判断是否要清除
					if (RankMgr.getInstance().isNeedResetThisWeekRank(now, config))
					{
						RankMgr.getInstance().resetThisWeekRank(now, config);
					}
					
					Rank playerRank = RankMgr.getInstance().getPlayerRank(playerId, week, false);
					if (playerRank != null)
					{
						// The sender's row reports today's point and layer as current, the week
						// point as the week maximum, and the predicted rank that RankMgr computes
						// for the same player and week. All four fields stay unset when the player
						// has no rank.
						builder.setCurrentPoint(playerRank.getDayPoint());
						builder.setCurrentLayer(playerRank.getDayLayer());
						builder.setMaxPointWeek(playerRank.getWeekPoint());
						builder.setPredictRank(RankMgr.getInstance().getPlayerPredictRank(playerId, week));
					}
					
					// One entry per ranked player, in the order RankMgr returns them. Name and
					// power are read from the in-memory player node.
					ArrayList<Rank> ranks = RankMgr.getInstance().getThisWeekRank();
					for (Rank rank : ranks)
					{
						CommonProtocols.MfRankInfo.Builder info = CommonProtocols.MfRankInfo.newBuilder();
						info.setPlayerId(rank.getPalyerId());
						PlayerNode node = ServerDataGS.playerManager.getMemoryPlayerNode(rank.getPalyerId());
						info.setPlayerName(node.getGamePlayer().getFixName());
						
						// Point and layer are evaluated at the shared timestamp through
						// getRealWeekPoint, while the rank number is the stored week rank.
						Rank.RankInfo ri = rank.getRealWeekPoint(now);
						info.setPoint(ri.point);
						info.setArrivalLayer(ri.layer);
						info.setRank(rank.getWeekRank());
						info.setPower(node.getGamePlayer().getPower());
						
						builder.addRankInfo(info);
					}
	      
        		}
            }
            else
            {
				// A missing config bypasses the function-open check; only this code is returned.
				result = 3342490;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setCallback(request.getCallback());
        builder.setResult(result);
        // Sent after unlocking, on every path.
        Protocol protocol = new Protocol(196762);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);

        return HandlerAction.TERMINAL;
    }
}
