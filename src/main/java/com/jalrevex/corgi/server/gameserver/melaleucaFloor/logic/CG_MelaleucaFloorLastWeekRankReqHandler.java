/*
 * Answers a client's request for the previous week's floor ranking. Under the player lock it
 * checks the config and whether the function is open, and resets last week's ranking first if
 * RankMgr reports that a reset is due. It then fills in the sender's own row for last week and one
 * entry per ranked player. The response with callback and result code is sent after the lock is
 * released.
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
 * 查询上周排行榜详情
 *
 */
public class CG_MelaleucaFloorLastWeekRankReqHandler extends MessageHandler
{
	private static Logger logger = LoggerFactory.getLogger(CG_MelaleucaFloorLastWeekRankReqHandler.class);

    public CG_MelaleucaFloorLastWeekRankReqHandler()
    {
    }

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        GameProtocolsForClient.CG_MelaleucaFloorLastWeekRankReq request = (GameProtocolsForClient.CG_MelaleucaFloorLastWeekRankReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_MelaleucaFloorLastWeekRankRes.Builder builder = GameProtocolsForClient.GC_MelaleucaFloorLastWeekRankRes.newBuilder();

        int playerId = sender.getClientUID().getPlayerID();
        int result = 1245340;
        // Captured once, so the week number, the reset decision and every entry's real points are
        // all judged at the same instant.
        long now = System.currentTimeMillis();
        // Previous week, for example, 19 when RankMgr.getWeek(now) returns 20.
        int week = RankMgr.getWeek(now) - 1;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_MelaleucaFloorLastWeekRankReq... playerId = {}", playerId);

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
					if (RankMgr.getInstance().isNeedResetLastWeekRank(now, config))
					{
						RankMgr.getInstance().resetLastWeekRank(now, config);
					}
					
					// When the player has no rank for last week, the rank, point and layer fields
					// are simply left unset.
					Rank playerRank = RankMgr.getInstance().getPlayerRank(playerId, week, false);
					if (playerRank != null)
					{
						builder.setRank(playerRank.getWeekRank());
						builder.setPoint(playerRank.getWeekPoint());
						builder.setArrivalLayer(playerRank.getWeekLayer());
					}
					
					// Entries keep the order of the list RankMgr returns. Name and power come from
					// the in-memory player node; point and layer come from getRealWeekPoint(now);
					// rank is the stored week rank.
					ArrayList<Rank> ranks = RankMgr.getInstance().getLastWeekRank();
					for (Rank rank : ranks)
					{
						CommonProtocols.MfRankInfo.Builder info = CommonProtocols.MfRankInfo.newBuilder();
						info.setPlayerId(rank.getPalyerId());
						PlayerNode node = ServerDataGS.playerManager.getMemoryPlayerNode(rank.getPalyerId());
						info.setPlayerName(node.getGamePlayer().getFixName());
						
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
				// A missing config skips the function-open check and all ranking work; only this
				// code is returned.
				result = 3342492;
			}
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setCallback(request.getCallback());
        builder.setResult(result);
        // The response goes out after unlocking, whatever result was reached.
        Protocol protocol = new Protocol(196764);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);

        return HandlerAction.TERMINAL;
    }
}
