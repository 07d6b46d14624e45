/*
 * Answers a client query for the player's marvellous adventure state. While the player is locked,
 * it checks that the player's config has a marvellous adventure section. It asks MarvellousMgr for
 * the current status and, when a refresh is needed, reinitialises and saves the data. It then
 * replies with the state and its pending delayed rewards. A missing player or a missing config
 * section each replace the starting result code, and the reply then carries no state.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.CG_MarvellousQueryReq;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.GC_MarvellousQueryRes;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.marvellous.data.Marvellous;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousEnum;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MarvellousQueryReqHandler extends MessageHandler
{
    
    private static Logger logger = LoggerFactory.getLogger(CG_MarvellousQueryReqHandler.class);
    
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message) 
    {
        CG_MarvellousQueryReq request = (CG_MarvellousQueryReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallBack());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GC_MarvellousQueryRes.Builder builder = GC_MarvellousQueryRes.newBuilder();
        int playerId = sender.getClientUID().getPlayerID();
        int result = 1245451;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        
        logger.info("recv CG_MarvellousQueryReqHandler... playerId = {} ", playerId);       
        
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

            if (playerNode != null && playerNode.getPlayerInfo() != null) 
            {
                // With no config section, only the result changes; the player's data is neither
                // read nor modified.
                if (null == cd.get_MarvellousAdventureConfig())
                {
                    result = 3342603;
                }
                else
                {
                    // Only NEED_REFRESH triggers reinitialisation; any other status returns the
                    // stored state as it is.
                    MarvellousEnum marvellousEnum = MarvellousMgr.getMarvellousStatus(playerNode, cd);
                    if (MarvellousEnum.NEED_REFRESH == marvellousEnum) 
                    {
                        MarvellousMgr.initMarvellous(playerNode, cd);
                        // The save comes right after initMarvellous, so the refreshed state is
                        // what is stored.
                        MarvellousMgr.replaceToDB(playerNode);
                    }
                    // This is read after any refresh, so the reply shows the reinitialised state
                    // rather than the stale one.
                    Marvellous marvellous = playerNode.getPlayerInfo().getMarvellous();
                    builder.setMarvellousProto(marvellous.toProtoBuf());
                    builder.addAllAllDelayRewards(marvellous.getDelayRewards());
                    playerNode.getPlayerInfo().getAssisantData().getMarvellousAdventure().notifyObservers();
                }
            } 

            else
            {
                result = 2294027;
            }
        }
        finally 
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        
        builder.setResult(result);
        builder.setCallBack(request.getCallBack());        
        ServerDataGS.transmitter.sendToClient(sender, 196875, builder.build());  
        
        return HandlerAction.TERMINAL;
    }

}
