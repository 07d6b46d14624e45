/*
 * Returns the player data of the player whose id is carried in the request, which need not be the
 * requester. The handler locks that target player and requires the id to be known to RankMgr. It
 * then checks that the target's node is loaded, that the feature is open and that a config exists
 * before serializing the node into the reply. The reply always goes back to the requesting client,
 * with the callback and a result code.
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
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryPlayerMessageReqHandler extends MessageHandler
{
    private static Logger logger = LoggerFactory.getLogger(CG_QueryPlayerMessageReqHandler.class);
    
    @Override
    public HandlerAction handleClientMessage(ClientNode clientNode, Protocol message)
    {
        GameProtocolsForClient.CG_QueryPlayerMessageReq recvMsg =
                (GameProtocolsForClient.CG_QueryPlayerMessageReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(recvMsg.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_QueryPlayerMessageRes.Builder response =
                GameProtocolsForClient.GC_QueryPlayerMessageRes.newBuilder();
        
        // The id comes from the message, not from the client node, so the lock, the config lookup
        // and the node all belong to the player being queried.
        int playerId = recvMsg.getPlayerId();
        int resultFlag = 1245344;
        
        ConfigDatabase cfg = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_QueryPlayerMessageReqHandler... playerId = {}", playerId);
        
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            // An id that RankMgr does not contain is rejected here, before the player manager is
            // asked for a node.
            if (!RankMgr.getInstance().containPlayerId(playerId))
            {
                resultFlag = 2293920;
            }
            else
            {
                PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    resultFlag = 3342496;
                }
                else if (!FunctionOpenUtil.isFunctionOpen(cfg, playerNode, 43))
                {
                    resultFlag = 4391058;
                }
                else if (cfg == null)
                {
                    resultFlag = 4391072;
                }
                else
                {
                    // The node is serialized with the target player's config, which the branch
                    // above has checked is not null.
                    response.setPlayer(playerNode.toProtoBuffer(cfg));
                }
            }
        }
        finally
        {
            // 释放锁
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        
        response.setCallback(recvMsg.getCallback());
        response.setResult(resultFlag);
        
        // The reply goes to the requester's clientNode, while the data in it describes the queried
        // player.
        Protocol messageToSend = new Protocol(196768);
        messageToSend.setProtoBufMessage(response.build());
        ServerDataGS.transmitter.sendToClient(clientNode, messageToSend);
        return HandlerAction.TERMINAL;
    }
}
