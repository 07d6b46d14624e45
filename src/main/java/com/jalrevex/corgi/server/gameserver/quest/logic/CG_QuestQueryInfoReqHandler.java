package com.jalrevex.corgi.server.gameserver.quest.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QuestConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.quest.data.Quest;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestData;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestManager;
import com.jalrevex.corgi.server.gameserver.quest.util.QuestUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QuestQueryInfoReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_QuestQueryInfoReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_QueryQuestInfoReq, playerId = {}", sender.getClientUID().getPlayerID());

        // 命令解析
        GameProtocolsForClient.CG_QueryQuestInfoReq request = (GameProtocolsForClient.CG_QueryQuestInfoReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        //设置builder
        GameProtocolsForClient.GC_QueryQuestInfoRes.Builder builder = GameProtocolsForClient.GC_QueryQuestInfoRes.newBuilder();
        Protocol protocol = new Protocol(196812);
        builder.setCallback(request.getCallback());

        int playerId =  sender.getClientUID().getPlayerID();
        // This is the default code, kept only on success. A missing player and a missing quest
        // config both overwrite it with 3342540, so the client cannot tell those cases apart.
        int result = 2293964;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;
        // The lock is held across the refresh and the serialization, so no other holder of this
        // player's lock changes the quest map in between; it is released in finally before
        // sending.
        ServerDataGS.playerManager.lockPlayer(playerId);
        
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                result = 3342540;
            }
            else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 49)) 
            {
                // This is the same code the pick-reward handler returns when function 49 is
                // closed.
                result = 1245388;
            }
            else
            {
                QuestConfig config = cd.get_QuestConfig();
                if (config == null)
                {
                    result = 3342540;
                }
                else
                {
                    QuestData questData = playerNode.getPlayerInfo().getQuestData();

                    // Changed ids need no separate report here, because the loop below serializes
                    // every quest in the map after the refresh.
                    HashSet<Integer> changedQuestList = new HashSet<Integer>();

                    QuestManager.refreshQuest(changedQuestList, playerNode, config);

                    // The whole quest map is walked, so quests go out in the map's iteration
                    // order, and an empty map yields a reply with no quests but still the default
                    // result.
                    for (Map.Entry<Integer, Quest> entry : questData.getQuestMap().entrySet()) 
                    {
                        builder.addQuests(entry.getValue().toProtoBuf());
                    }
                    builder.setQuestQuick(QuestUtil.genQuestQuickPro(playerNode, cd));
                }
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
