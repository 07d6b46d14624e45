/*
 * Tells the client its rank in the reward week and whether that week's reward is marked as
 * available. Under the player's lock, the handler checks that the player node exists and that the
 * feature is open. It then looks up the reward-week rank record for the current week and compares
 * that record's week with the reward week stored in the player's data. The reply is sent after the
 * lock is released, always with the callback and a result code.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaFloorData;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryMelaleucaFloorWeekRewardInfoReqHandler extends MessageHandler
{
    
    private static Logger logger = LoggerFactory.getLogger(CG_QueryMelaleucaFloorWeekRewardInfoReqHandler.class);
    
    @Override
    public HandlerAction handleClientMessage(ClientNode clientNode, Protocol message)
    {
        GameProtocolsForClient.CG_QueryMelaleucaFloorWeekRewardInfoReq recvMsg =
                (GameProtocolsForClient.CG_QueryMelaleucaFloorWeekRewardInfoReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(recvMsg.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_QueryMelaleucaFloorWeekRewradInfoRes.Builder response =
                GameProtocolsForClient.GC_QueryMelaleucaFloorWeekRewradInfoRes.newBuilder();
        
        int playerId = clientNode.getClientUID().getPlayerID();
        // This is the result sent when no check fails; a missing player or a closed feature
        // replaces it. A missing or zero-point rank record leaves it unchanged and sends no rank
        // fields.
        int resultFlag = 1245396;
        
        long nowTime = System.currentTimeMillis();
        int week = RankMgr.getWeek(nowTime);
        
        ConfigDatabase cfg = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_QueryMelaleucaFloorWeekRewardInfoReqHandler... playerId = {}", playerId);
        
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                resultFlag = 3342548;
            }
            else
            {
                // The player's floor data is read before the feature check but is used only for
                // the week comparison further down.
                MelaleucaFloorData melaleucaFloorData = playerNode.getPlayerInfo().getMelaleucaFloorData();
                if (!FunctionOpenUtil.isFunctionOpen(cfg, playerNode, 43))
                {
                    resultFlag = 4391058;
                }
                else
                {
                    // The record comes from getRewardWeekRank for the current week; it may be
                    // null, which the next check handles.
                    Rank rank = RankMgr.getInstance().getRewardWeekRank(playerId, week);
                    // Only a record with a positive point total reports a rank, so a player who
                    // scored 0 gets neither weekRank nor isGetWeekReward.
                    if (rank != null && rank.getWeekPoint() > 0)
                    {
                        response.setWeekRank(rank.getWeekRank());
                        // For example, a record for week 12 with a stored reward week of 11 sets
                        // isGetWeekReward to true; when both are 12, the flag is left unset.
                        if (rank.getWeek() != melaleucaFloorData.getGetRewardWeek())
                        {
                            response.setIsGetWeekReward(true);
                        }
                    }
                }
            }
        }
        finally
        {
            // 释放锁
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        
        // Both fields are set outside the try block, so even a failed check sends a reply with its
        // result code.
        response.setCallback(recvMsg.getCallback());
        response.setResult(resultFlag);
        
        Protocol messageToSend = new Protocol(196820);
        messageToSend.setProtoBufMessage(response.build());
        ServerDataGS.transmitter.sendToClient(clientNode, messageToSend);
        
        return HandlerAction.TERMINAL;
    }
    
}
