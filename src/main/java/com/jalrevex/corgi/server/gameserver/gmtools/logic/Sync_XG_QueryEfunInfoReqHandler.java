/*
 * Looks up one player's id, level and fixed name for a server-to-server request and returns them
 * in an EfunPlayerInfo block. The player is locked around the lookup. A reply is sent in every
 * case, carrying a failure code when the node or its GamePlayer is missing or when the lookup
 * throws.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerNode;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_QueryEfunInfoReqHandler extends MessageHandler
{
    private static Logger logger = LoggerFactory.getLogger(Sync_XG_QueryEfunInfoReqHandler.class);

    @Override
    public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
    {
        logger.info("recv Sync_XG_QueryEfunInfoReq  ");

        ServersProtocolsForServer.Sync_XG_EfunPlayerInfoReq request =
                (ServersProtocolsForServer.Sync_XG_EfunPlayerInfoReq)message.getProtoBufMessage();

        ServersProtocolsForServer.Sync_GX_EfunPlayerInfoRes.Builder builder =
                ServersProtocolsForServer.Sync_GX_EfunPlayerInfoRes.newBuilder();
        // The callback is set before any lookup so that failure replies carry it too.
        builder.setCallback(request.getCallback());

        int playerId = request.getPlayerId();
        CfgDB.getPlayerConfig(playerId);

        int ret_code = 614416;
        // This lock is paired with the unlock in the finally block, and the node and GamePlayer
        // are read only while it is held.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            GamePlayer gamePlayer = playerNode != null ? playerNode.getGamePlayer() : null;
            if (playerNode == null || gamePlayer == null)
            {
                ret_code = 614417;
            }
            else
            {
                CommonProtocols.EfunPlayerInfo.Builder efunBuilder = CommonProtocols.EfunPlayerInfo.newBuilder();
                efunBuilder.setPlayerId(playerId);
                efunBuilder.setLevel(gamePlayer.getLevel());
                efunBuilder.setPlayerName(gamePlayer.getFixName());
                builder.setEfunPlayerInfo(efunBuilder.build());
            }
        }
        catch (Exception e)
        {
            // Any exception is treated like a missing player: the same failure code is set and the
            // stack trace is logged. The EfunPlayerInfo block may then be absent from the reply.
            ret_code = 614417;
            logger.error(ExceptionUtils.getStackTrace(e));
        }
        finally
        {
            // This runs whether or not the lookup threw, so the handler does not return while
            // still holding the player's lock.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setResult(ret_code);
        ServerDataGS.transmitter.sendToServer(sender, -544915, builder.build());
        return HandlerAction.TERMINAL;
    }
}
