package com.jalrevex.corgi.server.gameserver.quest.logic;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.quest.data.Quest;
import com.jalrevex.corgi.server.gameserver.quest.util.QuestUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.HashSet;

public class SyncQuestInfo 
{

    public static void doSync(PlayerNode playerNode, HashSet<Integer> changedQuestList)
    {
        GameProtocolsForClient.GC_QueryNotifyRes.Builder builder = GameProtocolsForClient.GC_QueryNotifyRes.newBuilder();
        Protocol protocol = new Protocol(196855);

        int result = 1245431;
        if (changedQuestList != null && changedQuestList.size() > 0)
        {
            for (int id : changedQuestList)
            {
                Quest quest = playerNode.getPlayerInfo().getQuestData().getQuest(id);
                builder.addChangedQuests(quest.toProtoBuf());
            }

            builder.setQuestQuick(QuestUtil.genQuestQuickPro(playerNode, CfgDB.getPlayerConfig(playerNode.getPlayerId())));
            // setAssisantNum(-1), callback 0 and the fixed result are constants, because this
            // notice answers no request and so has no callback to echo.
            builder.setAssisantNum(-1);
            builder.setResult(result);
            builder.setCallback(0);
            protocol.setProtoBufMessage(builder.build());

            ServerDataGS.transmitter.sendToClient(playerNode.getPlayerId(), protocol);
        }
    }
}
