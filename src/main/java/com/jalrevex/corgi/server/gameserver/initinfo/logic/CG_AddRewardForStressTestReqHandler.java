/*
 * Answers a client's stress-test reward request. It checks, under the player's lock, that the
 * player node and its info are loaded, then replies with a result code and the client's callback.
 * The reply is sent whether or not the player was found, and the node is not modified here.
 */
package com.jalrevex.corgi.server.gameserver.initinfo.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_AddRewardForStressTestReqHandler extends MessageHandler
{
    private final static Logger logger = LoggerFactory.getLogger(CG_AddRewardForStressTestReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode client, Protocol protocol) 
    {
        GameProtocolsForClient.CG_AddRewardForStressTestReq req = (GameProtocolsForClient.CG_AddRewardForStressTestReq)protocol.getProtoBufMessage();
        this.setExceptionCallbackForClient(req.getCallback());
        this.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_AddRewardForStressTestRes.Builder builder = GameProtocolsForClient.GC_AddRewardForStressTestRes.newBuilder();
        Protocol resProtocol = new Protocol(196840);

        // Starting result. It is left as is when the player check passes and is replaced by the
        // failure code below otherwise.
        int result = 1245416;
        builder.setCallback(req.getCallback());

        int playerId = client.getClientUID().getPlayerID();
        CfgDB.getDefautConfig();
        
        logger.info("recv CG_AddRewardForStressTestReqHandler, playerId = {}, callback = {} ", playerId, req.getCallback());

        // The lock is released in finally, so an exception while reading the node cannot leave the
        // player locked for other code that takes the same lock.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                result = 2293992;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setResult(result);
        resProtocol.setProtoBufMessage(builder.build());

        ServerDataGS.transmitter.sendToClient(client, resProtocol);
        return HandlerAction.TERMINAL;
    }
}
