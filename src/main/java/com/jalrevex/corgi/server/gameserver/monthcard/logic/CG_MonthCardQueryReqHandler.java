/*
 * Answers a client's month-card query with the state of every card the player holds. While the
 * player is locked, it checks the player node and the feature gate. It then builds one entry per
 * card, flagged by whether its daily reward can be claimed now, and adds the last reset time from
 * MonthCardManager. The lock is released in finally, and the response with its result code is sent
 * afterwards.
 */
package com.jalrevex.corgi.server.gameserver.monthcard.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.monthcard.data.MonthCardManager;
import com.jalrevex.corgi.server.gameserver.monthcard.data.OneMonthCardInfo;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MonthCardQueryReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_MonthCardQueryReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        GameProtocolsForClient.CG_MonthCardQueryReq request = (GameProtocolsForClient.CG_MonthCardQueryReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_MonthCardQueryRes.Builder builder = GameProtocolsForClient.GC_MonthCardQueryRes.newBuilder();
        int playerId = sender.getClientUID().getPlayerID();
        logger.info("recv CG_MonthCardQueryReq...playerId ={}", playerId);
        
        // The success path never reassigns result, so this initial value is the code sent when the
        // query succeeds.
        int result = 1245392;
        
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);  
        ServerDataGS.playerManager.lockPlayer(playerId);
        // leaving this block early still sends the response with the error result
        handle:
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            // Unlike the pick handler, this check also requires a game player object.
            if(null == playerNode || null == playerNode.getGamePlayer() || null == playerNode.getPlayerInfo())
            {
                result = 2293968;
                break handle;
            }
            
            // 检测功能开启
            if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 44))
            {
                result = 4391120;
                break handle;
            }
            
            for (Map.Entry<Integer, OneMonthCardInfo> entry : playerNode.getPlayerInfo().getMonthCardInfo().getMonthCardInfos().entrySet())
            {   
                // The daily-claim flag uses the same rule as the pick handler's refresh. The last
                // pick must not be on the same day as now, and the free count plus remaining dates
                // must be at least 1.
                boolean isCouldPickDailyReward = ((!MonthCardManager.isTheSameDay(entry.getValue().getLastPickTime(), System.currentTimeMillis(), cd) ? true : false));
                
                OneMonthCardInfo oneMonthCardInfo = entry.getValue();
                isCouldPickDailyReward = isCouldPickDailyReward && (oneMonthCardInfo.getRemainFreeCounts(cd) + oneMonthCardInfo.getRemainDates() >= 1);
                
                builder.addInfo(entry.getValue().toProtoBuf(isCouldPickDailyReward, cd));
            }
            
            // The reset time is computed from a fresh clock read, separate from the reads inside
            // the loop.
            builder.setLastRestTime(MonthCardManager.lastResetTime(cd, System.currentTimeMillis()));
            
            playerNode.getPlayerInfo().getAssisantData().getMonthCard().notifyObservers();
            
        }
        finally
        {
            // The lock is released before the response is built and sent, so sending happens
            // without the player locked.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setCallback(request.getCallback());
        builder.setResult(result);  
        ServerDataGS.transmitter.sendToClient(sender, 196816, builder.build());
        
        return HandlerAction.TERMINAL;
    }

}
