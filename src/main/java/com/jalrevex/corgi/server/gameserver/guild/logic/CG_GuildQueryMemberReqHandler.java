/*
 * Answers a client's request for the member list of its own guild. Under the player lock it runs a
 * chain of checks: the guild display switch, a loaded player, a guild config, function 60 being
 * open, and the player having a guild. The first check that fails sets the result code. When all
 * of them pass, every member of the guild is turned into a protocol entry while the guild lock is
 * also held. The reply carries the request's callback and is sent after the player lock is
 * released, and the handler then returns TERMINAL.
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
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildQueryMemberReqHandler extends MessageHandler
{
	private final static Logger logger = LoggerFactory.getLogger(CG_GuildQueryMemberReqHandler.class);
    @Override
    public  MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message){
        logger.info("recv CG_GuildQueryMemberReq, playerId = {}",sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_GuildQueryMemberReq cgMessage = (GameProtocolsForClient.CG_GuildQueryMemberReq) message.getProtoBufMessage();

        // The request's callback and the transmitter are handed to the base class before any check
        // runs, so they are in place if a later step throws.
        super.setExceptionCallbackForClient(cgMessage.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildQueryMemberRes.Builder gcBuilder = GameProtocolsForClient.GC_GuildQueryMemberRes.newBuilder();
        Protocol gcMessage = new Protocol(197003);

        gcBuilder.setCallback(cgMessage.getCallback());

        int    playerID = sender.getClientUID().getPlayerID();
        // This is the value that goes back when every check passes; each failing check overwrites
        // it, and nothing changes it afterwards.
        int    result   = 1245579;

        // The per-player config is read before locking and is used twice: for the GuildConfig
        // check and for building each member entry.
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerID);
        PlayerNode playerNode = null;

        // The player lock covers the whole check chain, and the finally releases it even if a
        // check or a member conversion throws.
        ServerDataGS.playerManager.lockPlayer(playerID);
        try
        {
            // The checks are nested, so only the first failure decides the result. For example, a
            // player with the function open but no guild gets 5439883 and an empty member list.
            if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
            {
                result = 6488425;
            } else {
            	playerNode = ServerDataGS.playerManager.getPlayerNode(playerID);
	            // A missing node and a node without player info both give the same code.
	            if (playerNode == null || playerNode.getPlayerInfo() == null)
	            {
	                result = 3342731;
	            }
	            else
	            {
	                GuildConfig c = cd.get_GuildConfig();
	                if (c == null)
	                {
	                    result = 4391307;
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
	                            result = 5439883;
	                        }
	                        else
	                        {
	                        	// The guild lock is taken while the player lock is held, so the
	                        	// order is player first, then guild; the inner finally releases
	                        	// the guild before the outer one releases the player.
	                        	GuildMgr.lockGuild(guild);
	                        	try {
		                            // Entries follow the iteration order of the map's values; a
		                            // guild with no members yields an empty list with the
		                            // all-checks-passed result.
		                            for (GuildMemberMgr.GuildMember member : guild.getGuildMemberMgr().getPlayerId_members().values())
		                            {
		                                gcBuilder.addGuildMemberInfos(GuildUtil.genNetProtoBuilder_GuildMember(cd,member));
		                            }
	                        	} finally {
	                        		GuildMgr.unlockGuild(guild);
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
        // The result is written after unlocking, so it reflects whichever branch ran.
        gcBuilder.setResult(result);

        gcMessage.setProtoBufMessage(gcBuilder.build());

        // Every path that does not throw reaches this send, whether a check failed or not.
        ServerDataGS.transmitter.sendToClient(sender, gcMessage);

        return HandlerAction.TERMINAL;
    }
}
