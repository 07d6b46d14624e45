/*
 * Answers a client's query for its own floor-progress state and its weekly standings, and sends
 * exactly one reply message whatever the outcome. The handler reads the request, samples the
 * current time and week, and then works under the player's lock. Under the lock it checks that the
 * player node and the floor config exist and that the feature is open. It then applies any pending
 * weekly and daily resets before reading the player's rank records into the response. The result
 * code and callback are set after the lock is released, just before sending.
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
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Melaleuca;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaFloorData;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaMgr;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryMelaleucaFloorPlayerInfoReqHandler extends MessageHandler
{
    private static Logger logger = LoggerFactory.getLogger(CG_QueryMelaleucaFloorPlayerInfoReqHandler.class);
    
    @Override
    public HandlerAction handleClientMessage(ClientNode clientNode, Protocol message)
    {
        GameProtocolsForClient.CG_QueryMelaleucaFloorPlayerInfoReq recvMsg =
                (GameProtocolsForClient.CG_QueryMelaleucaFloorPlayerInfoReq)message.getProtoBufMessage();
        // Registering the request's callback with the base handler before any work means an
        // exception path can still answer the same client call; the normal reply at the end echoes
        // the same callback.
        super.setExceptionCallbackForClient(recvMsg.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_QueryMelaleucaFloorPlayerInfoRes.Builder response =
                GameProtocolsForClient.GC_QueryMelaleucaFloorPlayerInfoRes.newBuilder();
        
        int playerId = clientNode.getClientUID().getPlayerID();
        // Starts as the result sent when every check passes; each failing branch below overwrites
        // it with its own code, and the reply is still sent carrying that code.
        int resultFlag = 1245330;
        
        // The time is sampled once, so the week number, every reset check and the last-week point
        // calculation all judge the same instant, even if the lock wait is long.
        long nowTime = System.currentTimeMillis();
        int week = RankMgr.getWeek(nowTime);
        
        // The config is fetched before locking, but its null check happens inside the locked block
        // so that a missing config still produces a reply with a result code.
        ConfigDatabase cfg = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_QueryMelaleucaFloorPlayerInfoReq... playerId = {}", playerId);
        
        // The lock covers every read and write of this player's node and rank records; it is
        // released in finally so an exception cannot leave the player locked.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                resultFlag = 2293906;
            }
            else if (cfg == null || cfg.get_MelaleucaFloorConfig() == null)
            {
                resultFlag = 3342482;
            }
            else
            {
                MelaleucaFloorConfig melaleucaFloorConfig = cfg.get_MelaleucaFloorConfig();
                
                // The rank data is touched only when FunctionOpenUtil reports function 43 open for
                // this player's config and node; otherwise only the result code changes.
                if (!FunctionOpenUtil.isFunctionOpen(cfg, playerNode, 43))
                {
                    resultFlag = 4391058;
                }
                else
                {
                    // Week rollovers are checked on each query, with this week before last week,
                    // and both run before the player's rank is fetched, so the record read below
                    // already reflects any reset.
                    if (RankMgr.getInstance().isNeedResetThisWeekRank(nowTime, melaleucaFloorConfig))
                    {
                        RankMgr.getInstance().resetThisWeekRank(nowTime, melaleucaFloorConfig);
                    }
                    
                    if (RankMgr.getInstance().isNeedResetLastWeekRank(nowTime, melaleucaFloorConfig))
                    {
                        RankMgr.getInstance().resetLastWeekRank(nowTime, melaleucaFloorConfig);
                    }
                    
                    // The current-week lookup passes true and its result is used without a null
                    // check, unlike the last-week lookup below, which passes false and is
                    // null-checked.
                    Rank rank = RankMgr.getInstance().getPlayerRank(playerId, week, true);
                    if (rank.isNeedReset(melaleucaFloorConfig))
                    {
                        // The daily reset runs before setDailyFirst, so the daily-first state is
                        // set on a record that is already reset.
                        MelaleucaMgr.resetPlayerDayRank(playerId, rank);
                    }
                    
                    // Whatever setDailyFirst returns is passed to the client unchanged as
                    // isResetPlayerInfo.
                    response.setIsResetPlayerInfo(MelaleucaMgr.setDailyFirst(playerId, rank));
                    
                    MelaleucaFloorData melaleucaFloorData = playerNode.getPlayerInfo().getMelaleucaFloorData();
                    CommonProtocols.MelaleucaFloorInfo info =
                            Melaleuca.genMeleleucaFloorInfo(playerId, week, melaleucaFloorData, rank, melaleucaFloorConfig);
                    response.setMelaleucaFloorInfo(info);
                    
                    response.setThisWeekRank(rank.getWeekRank());
                    response.setThisWeekLayer(rank.getWeekLayer());
                    response.setThisWeekPoint(rank.getWeekPoint());
                    
                    // The previous week is simply week - 1; when no record exists, the reply's
                    // last-week fields stay unset.
                    Rank lastRank = RankMgr.getInstance().getPlayerRank(playerId, week - 1, false);
                    if (lastRank != null)
                    {
                        // The last-week point and layer come from getRealWeekPoint evaluated at
                        // nowTime, while the rank comes straight from the stored record.
                        Rank.RankInfo rankInfo = lastRank.getRealWeekPoint(nowTime);
                        response.setLastWeeekRank(lastRank.getWeekRank());
                        response.setLastWeekPoint(rankInfo.point);
                        response.setLastWeekLayer(rankInfo.layer);
                    }
                    
                    // The observers of the player's reward data are notified last, after the rank
                    // record may have been reset or updated.
                    playerNode.getPlayerInfo().getAssisantData().getMelaleucaReward().notifyObservers();
                }
            }
        }
        finally
        {
            // 释放锁
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        
        // This code runs on every path, including failures, so the client always gets a reply
        // carrying its callback and the final result code.
        response.setCallback(recvMsg.getCallback());
        response.setResult(resultFlag);
        
        Protocol messageToSend = new Protocol(196754);
        messageToSend.setProtoBufMessage(response.build());
        ServerDataGS.transmitter.sendToClient(clientNode, messageToSend);
        
        return HandlerAction.TERMINAL;
    }
}
