/*
 * Answers a client query for display info about a list of player ids. If the list is no longer
 * than the friend campaign's max help count, it looks up each id in order and adds a FriendInfo
 * with id, name, level, shown avatar and power to the reply. The loop stops at the first id not
 * found in memory, so the reply keeps the infos built before that id along with an error code. No
 * player lock is taken here.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCUtil;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryFriendCampaignHelpPlayerInfoReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_QueryFriendCampaignHelpPlayerInfoReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_QueryFriendCampaignHelpPlayerInfoReq, playerId = {}", sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_QueryFriendCampaignHelpPlayerInfoReq request = (GameProtocolsForClient.CG_QueryFriendCampaignHelpPlayerInfoReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_QueryFriendCampaignHelpPlayerInfoRes.Builder builder = GameProtocolsForClient.GC_QueryFriendCampaignHelpPlayerInfoRes.newBuilder();
        Protocol protocol = new Protocol(196885);

        builder.setCallback(request.getCallback());
        int playerId = sender.getClientUID().getPlayerID();
        // Starting value; it is replaced only by the memory-lookup failure or by the over-limit
        // code.
        int result = 1245461;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        List<Integer> playerIds = request.getPlayerIdsList();
        PlayerNode tmpPlayerNode = null;
        // A list longer than the limit gets the over-limit code and no infos; an empty list passes
        // and gets an empty reply with the starting value.
        if(playerIds.size() <= cd.get_FriendCampaignConfig().get_MaxHelpFriendCount())
        {
            for(int tmpPlayerId : playerIds)
            {
                // Presence is tested with getMemoryPlayerNode before getPlayerNode is called. For
                // ids [3, 9] with 9 absent, the reply holds the info for 3 and the lookup-failure
                // code.
                tmpPlayerNode = ServerDataGS.playerManager.getMemoryPlayerNode(tmpPlayerId);
                if(tmpPlayerNode == null)
                {
                    result = 4391189;
                    break;
                }

                tmpPlayerNode = ServerDataGS.playerManager.getPlayerNode(tmpPlayerId);

                GamePlayer gamePlayer = tmpPlayerNode.getGamePlayer();
                CommonProtocols.FriendInfo.Builder friendInfoBuilder = CommonProtocols.FriendInfo.newBuilder();
                friendInfoBuilder.setPlayerId(tmpPlayerNode.getPlayerId());
                friendInfoBuilder.setName(gamePlayer.getFixName());
                friendInfoBuilder.setLevel(gamePlayer.getLevel());
                // The shown avatar id is derived by FCUtil from the player node, while the other
                // fields are read from the GamePlayer.
                friendInfoBuilder.setShowAvatarId(FCUtil.getShowAvatarId(tmpPlayerNode));
                friendInfoBuilder.setPower(gamePlayer.getPower());

                builder.addPlayerInfos(friendInfoBuilder.build());
            }
        }
        else
        {
            result = 5439765;
        }
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
