/*
 * Handles a client request to change a guild's declaration text. Under the requesting player's
 * lock it applies the same gating used by the other guild handlers: guild shown, player loaded,
 * guild config present, function open, and the player must be a member. The caller's role must
 * hold right 6. The text must then be non-empty, and after passing through SQLFilter.sql_inj it
 * must fit DeclarationMaxLength and contain no sensitive words. Only then is it stored through
 * GuildManager.setGuildDeclaration and echoed back. Each failed check sets its own result code,
 * and the reply is sent after the lock is released.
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
import com.jalrevex.corgi.server.common.SQLFilter;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.sensitivewords.SensitiveworldsMgr;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildSetDeclarationReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildSetDeclarationReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message) 
	{
		logger.info("recv CG_GuildSetDeclarationReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_GuildSetDeclarationReq request = (GameProtocolsForClient.CG_GuildSetDeclarationReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_GuildSetDeclarationRes.Builder res = GameProtocolsForClient.GC_GuildSetDeclarationRes.newBuilder();
		Protocol response = new Protocol(196995);
		res.setCallback(request.getCallback());
		
		
		int playerId = sender.getClientUID().getPlayerID();
		// This starting value is left in place only when the declaration is stored; every
		// rejection below replaces it.
		int result = 1245571;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		
		// The lock is held from the first check through the store, and the finally block frees it
		// on every path.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
            if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild()) 
            {
                result = 6488425;
            }
            else
            {
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (null == playerNode || null == playerNode.getPlayerInfo())
                {
                    // This code and the guild-config code differ from the matching ones in the
                    // other guild handlers, while the function-open code 7537001 is shared.
                    result = 3342723;
                }
                else
                {
                    GuildConfig guildConfig = cd.get_GuildConfig();
                    if (null == guildConfig)
                    {
                        result = 4391299;
                    }
                    else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                    {
                        result = 7537001;
                    }
                    else
                    {
                        Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                        if (null == guild)
                        {
                            result = 5439875;
                        }
                        else
                        {
                            //check permission
                            GuildMemberMgr.GuildMember gPlayer = guild.getGuildMemberMgr().getGuildMemberById(playerId);
                            // A missing member record reuses the no-guild code.
                            if(null == gPlayer)
                            {
                                result = 5439875;
                            }
                            else
                            {
                                GuildConfig.Role guildRole = guildConfig.GetRoleByRoleId(gPlayer.getRoleId());
                                // The permission test runs before the text is examined, so an
                                // unauthorised caller gets 6488451 even when sending an empty
                                // declaration.
                                if(null == guildRole || !guildRole.hasRight(6))
                                {
                                    result = 6488451;
                                }
                                else if(null == request.getDeclaration() || 0 == request.getDeclaration().length())
                                {
                                    result = 7537027;
                                }
                                else
                                {
                                    // The length limit and the sensitive-word test both run on the
                                    // filtered string, and that same string is what gets stored.
                                    String declaration = SQLFilter.sql_inj(request.getDeclaration());
                                    
                                    // The comparison is strictly greater, so text of exactly the
                                    // maximum length is accepted; with a limit of 30, a filtered
                                    // length of 31 gives 8585603 and 30 passes.
                                    if(declaration.length() > guildConfig.get_DeclarationMaxLength())
                                    {
                                        result = 8585603;
                                    }
                                    else if (SensitiveworldsMgr.getInstance().testContainSensiviveWords(declaration))
                                    {
                                        result = 9634179;
                                    }
                                    else
                                    {
                                        GuildManager.setGuildDeclaration(guild, declaration);
                                        // The reply carries the declaration read back from the
                                        // guild after the store; rejected requests leave this
                                        // field unset.
                                        res.setDeclaration(guild.getGuildDeclaration());
                                    }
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

        // The response is built and sent only after the player lock has been released.
        res.setResult(result);
        response.setProtoBufMessage(res.build());
        
        ServerDataGS.transmitter.sendToClient(sender, response);
        return HandlerAction.TERMINAL;
	}
}
