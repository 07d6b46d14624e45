/*
 * Handles a client request to switch a guild's auto-enter setting. Under the requesting player's
 * lock it runs a chain of checks: guild feature shown, player loaded, guild config present,
 * function open, player in a guild, member record present, and role holding right 8. Only when
 * every check passes does it call GuildManager.setGuildAutoEnter. Each failed check overwrites
 * result with its own code, so exactly one code reaches the reply. The reply is always sent after
 * the lock is released and always carries the request's callback.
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
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildSetAutoEnterReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildSetAutoEnterReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message) 
	{
		logger.info("recv CG_GuildSetAutoEnterReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_GuildSetAutoEnterReq request = (GameProtocolsForClient.CG_GuildSetAutoEnterReq)message.getProtoBufMessage();
		// The callback and transmitter are handed to the base handler before any check runs, so
		// they are set for everything that follows.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_GuildSetAutoEnterRes.Builder res = GameProtocolsForClient.GC_GuildSetAutoEnterRes.newBuilder();
		Protocol response = new Protocol(197015);
		// The request's callback is echoed in every reply, whatever the result.
		res.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// This starting value is what the client receives when every check passes; every failing
		// branch below replaces it.
		int result = 1245591;
		// The config is looked up per player and outside the lock; the guild-config check and the
		// function-open check both read from it.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		
		// The lock covers both the checks and the write; the finally block releases it even if a
		// lookup throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
            // This global switch is tested first, so when guilds are hidden nothing else is looked
            // up.
            if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild()) 
            {
                result = 6488425;
            }
            else
            {
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                // The node and its player info must both be present; either one missing gives the
                // same code.
                if (null == playerNode || null == playerNode.getPlayerInfo())
                {
                    result = 3342743;
                }
                else
                {
                    GuildConfig guildConfig = cd.get_GuildConfig();
                    if (null == guildConfig)
                    {
                        result = 4391319;
                    }
                    else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                    {
                        result = 7537001;
                    }
                    else
                    {
                        // The guild is found from the requester's membership, not from an id in
                        // the request.
                        Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                        if (null == guild)
                        {
                            result = 5439895;
                        }
                        else
                        {
                            //check permission
                            GuildMemberMgr.GuildMember gPlayer = guild.getGuildMemberMgr().getGuildMemberById(playerId);
                            // A guild with no member record for the player gives the same code as
                            // having no guild at all.
                            if(null == gPlayer)
                            {
                                result = 5439895;
                            }
                            else
                            {
                                GuildConfig.Role guildRole = guildConfig.GetRoleByRoleId(gPlayer.getRoleId());
                                // A role id that the config cannot resolve is treated like a role
                                // that lacks the right.
                                if(null == guildRole || !guildRole.hasRight(8))
                                {
                                    result = 6488471;
                                }
                                else
                                {
                                    GuildManager.setGuildAutoEnter(guild, request.getAllowAutoEnter());
                                    // The reply echoes the flag read back from the guild after the
                                    // set, not the requested value; failed requests leave this
                                    // field unset.
                                    res.setAllowAutoEnter(guild.isGuildAllowAutoEnter());
                                }
                            }
                        }
                    }
                }
            }
		}
		finally
		{
		    ServerDataGS.playerManager.unlockPlayer(playerId);
		}

        // The result is filled in and sent after the player lock is released; TERMINAL is returned
        // on every path.
        res.setResult(result);
        response.setProtoBufMessage(res.build());
        ServerDataGS.transmitter.sendToClient(sender, response);
        return HandlerAction.TERMINAL;
	}

}
