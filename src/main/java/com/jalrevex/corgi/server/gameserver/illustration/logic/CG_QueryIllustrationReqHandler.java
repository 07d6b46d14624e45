/*
 * Answers a client query for the player's collected illustration card ids. It takes the player
 * lock, checks that the player node and its info are loaded, then checks that the feature is open.
 * It then copies every id from the player's IllustrationData into the response. The lock is
 * released in a finally block, and the response with its result code is sent afterwards on every
 * normal return.
 */
package com.jalrevex.corgi.server.gameserver.illustration.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationData;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图鉴 事件处理
 */
public class CG_QueryIllustrationReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_QueryIllustrationReqHandler.class);
    
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol protocol)
    {
        GameProtocolsForClient.CG_QueryIllustrationReq request = (GameProtocolsForClient.CG_QueryIllustrationReq)protocol.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_QueryIllustrationRes.Builder builder = GameProtocolsForClient.GC_QueryIllustrationRes.newBuilder();
        
        builder.setCallback(request.getCallback());
        // Starting result code; only a missing player or a closed feature replaces it.
        int result = 1245372;
        
        int playerId = sender.getClientUID().getPlayerID();

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_MergeIllustration, playerId = {}", playerId);
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode != null && playerNode.getPlayerInfo() != null)
            {
                if (!FunctionOpenUtil.isFunctionOpen(cd,playerNode, 11))
                {
                    result = 5439596;
                }
                else
                {
                    IllustrationData illustrationData = playerNode.getPlayerInfo().getIllustrationData();
                    // Ids are added in the iteration order of the collection returned by
                    // getCardIds; an empty collection gives a response with no ids and the
                    // starting result.
                    for (Integer cardId : illustrationData.getCardIds())
                    {
                        builder.addCardIds(cardId);
                    }
                }
            }
            else
            {
                // Reached when the player node is not loaded or has no player info; no ids are
                // added.
                result = 2293948;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        builder.setResult(result);
        // Sent after the unlock, so no network send happens while the player lock is held.
        ServerDataGS.transmitter.sendToClient(sender, 196796, builder.build());
        
        return HandlerAction.TERMINAL;
    }
}
