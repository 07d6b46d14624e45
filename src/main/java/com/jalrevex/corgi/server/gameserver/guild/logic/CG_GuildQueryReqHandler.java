/*
 * Answers a client's request for a summary of its own guild. Under the player lock it runs the
 * shared chain of checks: display switch, loaded player, guild config, function 60 open, and guild
 * present. It then also requires that the player appears in the guild's member manager. When all
 * of these pass, it looks up the guild's rank by guild id and builds the mini-info from the player
 * node, the guild, that rank, the member record and the config. The reply is sent after the player
 * lock is released.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildQueryReqHandler extends MessageHandler
{

	private final static Logger logger = LoggerFactory.getLogger(CG_GuildQueryReqHandler.class);

    @Override
    public  MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message){
        logger.info("recv CG_GuildQueryReq, playerId = {}",sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_GuildQueryReq cgMessage = (GameProtocolsForClient.CG_GuildQueryReq) message.getProtoBufMessage();

        // The callback and transmitter are set on the base class before the checks, so they are
        // ready if anything later throws.
        super.setExceptionCallbackForClient(cgMessage.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildQueryRes.Builder gcBuilder = GameProtocolsForClient.GC_GuildQueryRes.newBuilder();
        Protocol gcMessage = new Protocol(196969);

        gcBuilder.setCallback(cgMessage.getCallback());
        int playerID = sender.getClientUID().getPlayerID();
        // This value stays only when the mini-info is built; each failing check replaces it.
        int result   = 1245545;

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerID);
        PlayerNode playerNode = null;

        // The finally releases this lock even if the rank lookup or the mini-info build throws.
        ServerDataGS.playerManager.lockPlayer(playerID);
        try
        {
	        if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
	        {
	            result = 6488425;
	        } else {
	        	playerNode = ServerDataGS.playerManager.getPlayerNode(playerID);
	            // A missing node and a node with null player info are treated alike.
	            if (playerNode == null || playerNode.getPlayerInfo() == null)
	            {
	                result = 3342697;
	            }
	            else
	            {
	                GuildConfig c = cd.get_GuildConfig();
	                if (c == null)
	                {
	                    result = 4391273;
	                }
	                else
	                {
	                    if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
	                    {
	                        result = 7537001;
	                    }
	                    else
	                    {
	                        Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerID);
	                        if (guild == null)
	                        {
	                            // No guild found for the player gives this code.
	                            result = 5439849;
	                        }
	                        else
	                        {
	                            // Membership is checked again through the guild's own member
	                            // manager, using the player node's id.
	                            GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerNode.getPlayerId());
	                            if(guildMember == null){
	                                // A guild that does not list the player gets the same code as
	                                // having no guild, so the client cannot tell the two cases
	                                // apart.
	                                result = 5439849;
	                            }
	                            else{
	                                // The rank is fetched by guild id only after membership is
	                                // confirmed, so a failed check skips the lookup.
	                                int rank = GuildMgr.getInstance().getRank(guild.getGuildId());
	                                CommonGuild.GuildMiniInfo.Builder miniBuilder = GuildUtil.genNetProtoBuilder_GuildMiniInfo(playerNode, guild,rank,guildMember, cd);
	                                // The mini-info is set only in this branch; every failing path
	                                // sends a reply without it.
	                                gcBuilder.setGuildMiniInfo(miniBuilder);
	                            }
	
	                        }
	                    }
	                }
	            }
	        }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerID);
        }
        // The result is set outside the lock, and the reply is sent on every path that does not
        // throw.
        gcBuilder.setResult(result);

        gcMessage.setProtoBufMessage(gcBuilder.build());

        ServerDataGS.transmitter.sendToClient(sender, gcMessage);

        return HandlerAction.TERMINAL;
    }
}
