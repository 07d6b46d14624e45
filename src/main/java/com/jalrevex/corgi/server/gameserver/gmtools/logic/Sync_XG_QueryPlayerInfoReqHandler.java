/*
 * Returns a snapshot of one player for a query. The snapshot holds the player's protobuf form
 * built with that player's config, the creation time from the stored client login message, the
 * last login time, and the guid of every card placed in any position. The player is locked while
 * its node is read and unlocked before the reply is sent. A missing node or PlayerInfo, or any
 * exception, produces the failure code.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.position.data.Location;
import com.jalrevex.corgi.server.gameserver.position.data.Position;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryPlayerInfoReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(Sync_XG_QueryPlayerInfoReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("");
        ServersProtocolsForServer.Sync_XG_QueryPlayerInfoReq request = (ServersProtocolsForServer.Sync_XG_QueryPlayerInfoReq) message.getProtoBufMessage();
        ServersProtocolsForServer.Sync_GX_QueryPlayerInfoRes.Builder builder = ServersProtocolsForServer.Sync_GX_QueryPlayerInfoRes.newBuilder();
        // The callback is set first so that failure replies carry it too.
        builder.setCallback(request.getCallback());

        int playerId = request.getPlayerID();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        
        int ret_code = 544769;
        logger.debug("GameServer GameServerGameServerGameServer Receive QueryPlayerInfoReqHandler begin");
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            // Only the node and its PlayerInfo are checked here. The later steps also read
            // getGamePlayer and the position data, and any exception they raise is caught below
            // and reported with this same failure code.
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                ret_code = 544770;
            }
            else
            {
                builder.setPlayer(playerNode.toProtoBuffer(cd));
                builder.setCreateTime(playerNode.getPlayerInfo().getClientLoginMessage().getCreateTime());
                builder.setLastLoginTime(playerNode.getGamePlayer().getLoginTime());

               // Guids are collected from every location of every position into one flat list, in
               // map iteration order. A player with no positions gets an empty list.
               for (Map.Entry<Integer, Position> entry : playerNode.getPlayerInfo().getPositionData().getPositions().entrySet())
                {
                    for (Location location : entry.getValue().getLocations().values())
                    {
                        builder.addPositionCards(location.getGuid().toString());
                    }
                }
            }
        }
        catch (Exception e)
        {
            ret_code = 544770;
            logger.error("{}", ExceptionUtils.getStackTrace(e));
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setResult(ret_code);
        ServerDataGS.transmitter.sendToServer(sender, -544770, builder.build());
        logger.debug("GameServer GameServerGameServerGameServer Receive QueryPlayerInfoReqHandler Over");
        return HandlerAction.TERMINAL;
    }
}
