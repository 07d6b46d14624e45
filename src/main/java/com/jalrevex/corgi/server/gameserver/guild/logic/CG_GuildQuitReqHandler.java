/*
 * Handles a client request to leave the current guild. Under the player lock it runs the shared
 * checks: the guild feature is shown, the player is loaded, guild config is present, function 60
 * is open and the player is in a guild. It refuses the guild leader, then calls GuildMgr.quit and
 * notifies the observers on the player's guild construction and stage data. A failed check jumps
 * out of the labelled block with its own result code, and the response is sent after the lock is
 * released.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildQuitReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildQuitReqHandler.class);

    @Override
    public MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_GuildQuitReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_GuildQuitReq request = (GameProtocolsForClient.CG_GuildQuitReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildQuitRes.Builder builder = GameProtocolsForClient.GC_GuildQuitRes.newBuilder();
        Protocol protocol = new Protocol(197001);
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // Kept as the result only when no check fails and quit is reached.
        int result = 1245577;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;
        ServerDataGS.playerManager.lockPlayer(playerId);
        // break process leaves the try, the finally unlocks the player, and execution continues to
        // the response.
        process:
        try
        {
        	if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
        	{
        		result = 6488425;
        		break process;
        	}
        	
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (null == playerNode || null == playerNode.getPlayerInfo())
            {
                result = 3342729;
                break process;
            }

            GuildConfig guildCfg = cd.get_GuildConfig();
            if (null == guildCfg)
            {
                result = 4391305;
                break process;
            }

            if (false == FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
            {
                result = 7537001;
                break process;
            }

            // The guild is looked up by the requester's id; a player with no guild cannot quit.
            Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
            if (null == guild)
            {
                result = 5439881;
                break process;
            }

            // The leader cannot leave through this path; the check compares the guild's leader id
            // with the requester's id.
            if (guild.getGuildLeaderId() == playerNode.getPlayerId())
            {
                result = 6488457;
                break process;
            }

            // Runs while the player lock taken above is still held, after every check has passed.
            GuildMgr.getInstance().quit(playerNode, guild, cd);

            // Observers are notified only on this success path, after membership has changed.
            playerNode.getPlayerInfo().getAssisantData().getGuildConstruction().notifyObservers();
            playerNode.getPlayerInfo().getAssisantData().getGuildStage().notifyObservers();
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
            
        }

        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return MessageHandler.HandlerAction.TERMINAL;
    }
}
