package com.jalrevex.corgi.server.gameserver.quest.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_FacebookRewardReqHandler extends MessageHandler
{

    private static final Logger logger = LoggerFactory.getLogger(CG_FacebookRewardReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_FacebookRewardReqHandler, playerId = {}", sender.getClientUID().getPlayerID());

        // 命令解析
        GameProtocolsForClient.CG_FacebookRewardReq request = (GameProtocolsForClient.CG_FacebookRewardReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        //设置builder
        GameProtocolsForClient.GC_FacebookRewardRes.Builder builder = GameProtocolsForClient.GC_FacebookRewardRes.newBuilder();
        Protocol protocol = new Protocol(197105);
        builder.setCallback(request.getCallback());
        
        int playerId =  sender.getClientUID().getPlayerID();
        // This is the default code, sent unchanged only when both checks pass and the event is
        // created.
        int result = 1245681;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        
        PlayerNode playerNode = null;
        // The lock is taken before the player lookup and released in finally, so an exception from
        // the lookup or the event factory cannot leave the player locked.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                result = 2294257;
            }
            else if (!BaseInfoConfigMgr.getInstance().getCfg().isFaceBookOpen())
            {
                result = 3342807;
            }
            else
            {
                // The result stays at its default here, because nothing returned by event creation
                // feeds into the reply.
                QuestEventFactory.createFacebookRewardEvent(playerNode, cd);
            }
            
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        

        builder.setResult(result);

        
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
