/*
 * Answers a client query for the player's pending marvellous delayed rewards. While the player is
 * locked, it first drops any entry whose event id the player's current config no longer knows. It
 * saves only if something was dropped, then replies with the remaining list and notifies
 * observers. The result code changes from its starting value only when the player is not loaded.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols.DelayReward;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.CG_MarvellousQueryDelayRewardReq;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.GC_MarvellousQueryDelayRewardRes;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MarvellousQueryDelayRewardReqHandler extends MessageHandler
{
    
    private static Logger logger = LoggerFactory.getLogger(CG_MarvellousQueryDelayRewardReqHandler.class);
    
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message) 
    {
        CG_MarvellousQueryDelayRewardReq request = (CG_MarvellousQueryDelayRewardReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallBack());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GC_MarvellousQueryDelayRewardRes.Builder builder = GC_MarvellousQueryDelayRewardRes.newBuilder();
        int playerId = sender.getClientUID().getPlayerID();
        int result = 1245459;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        
        logger.info("recv CG_MarvellousQueryReqHandler... playerId = {} ", playerId);       
        
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

            if (playerNode != null && playerNode.getPlayerInfo() != null) 
            {              
                // The iterator below removes entries from this returned list, and the reply at the
                // end reads the list again.
                List<DelayReward> delayRewards = playerNode.getPlayerInfo().getMarvellous().getDelayRewards(); 
                /**
                 * 移除配置中已不存在的事件对应的delayRewards。
                 */
                Iterator<DelayReward> iterator = delayRewards.iterator();
                // This flag is set only when an entry is removed, so a query that prunes nothing
                // causes no database write.
                boolean needUpdateDB = false;
                // The config is checked on every pass; if it is null the loop never runs and
                // nothing is pruned. For example, with entries for events 3 and 7 and a config
                // that only knows event 3, the entry for 7 is removed, the flag becomes true and
                // the data is saved once.
                while(cd.get_MarvellousAdventureConfig() != null && iterator.hasNext())
                {
                    DelayReward delayRewardTemp = iterator.next();
                    Object obj = cd.get_MarvellousAdventureConfig().GetEventById(delayRewardTemp.getEventId());
                    if(null == obj)
                    {
                        needUpdateDB = true;
                        iterator.remove();
                    }
                }
                if(needUpdateDB)
                {
                    MarvellousMgr.replaceToDB(playerNode);
                }
                
                // The reply is built after pruning, so it never lists entries for events missing
                // from the config.
                builder.addAllDelayRewards(playerNode.getPlayerInfo().getMarvellous().getDelayRewards());
                playerNode.getPlayerInfo().getAssisantData().getMarvellousAdventure().notifyObservers();
            } 
            else
            {
                result = 2294035;
            }
        }
        finally 
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        
        builder.setResult(result);
        builder.setCallBack(request.getCallBack());        
        ServerDataGS.transmitter.sendToClient(sender, 196883, builder.build());  
        
        return HandlerAction.TERMINAL;
    }

}
