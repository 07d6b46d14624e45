/*
 * Handles a client request to give a guild member a new role. It locks the requester and then the
 * requester's guild, and passes the actual permission and target checks to guild.changeRoleId. A
 * return of 0 from that call counts as success, and any other value becomes the reply's result. On
 * success the reply echoes the target and role, and the target is sent an email naming the new
 * role. The guild lock is released before the player lock, and the reply goes out after both are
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
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGuildUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildSetPlayerRoleReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildSetPlayerRoleReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message) 
	{
		logger.info("recv CG_GuildSetPlayerRoleReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_GuildSetPlayerRoleReq request = (GameProtocolsForClient.CG_GuildSetPlayerRoleReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_GuildSetPlayerRoleRes.Builder res = GameProtocolsForClient.GC_GuildSetPlayerRoleRes.newBuilder();
		Protocol response = new Protocol(197013);
		res.setCallback(request.getCallback());
		
		
		int playerId = sender.getClientUID().getPlayerID();
		// On success this starting value is sent; a failure code comes either from the gating
		// checks or from changeRoleId.
		int result = 1245589;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		
		// The player lock is the outer lock; the guild lock is taken inside it and released first,
		// giving the order player then guild.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{			
            if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild()) 
            {
                result = 6488425;
            }
            else
            {
                // The gating sequence matches the other guild handlers; only the requester is
                // locked, not the target player.
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (null == playerNode || null == playerNode.getPlayerInfo())
                {
                    result = 3342741;
                }
                else
                {
                    GuildConfig guildConfig = cd.get_GuildConfig();
                    if (null == guildConfig)
                    {
                        result = 4391317;
                    }
                    else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                    {
                        result = 7537001;
                    }
                    else
                    {
                        // The guild is resolved from the requester's membership, so the target is
                        // expected to be a member of that same guild.
                        Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                        if (null == guild)
                        {
                            result = 5439893;
                        }
                        else
                        {
                            // The guild lock is taken only after every gating check has passed and
                            // is held across the role change and the email send.
                            GuildMgr.lockGuild(guild);
                            try
                            {
                                // No role or target checks are made in this handler; changeRoleId
                                // receives the current time, both configs, both player ids and the
                                // requested role, and decides the outcome itself.
                                int resultChange = guild.changeRoleId(System.currentTimeMillis(), cd, guildConfig, playerId, request.getPlayerId(), request.getRoleId());
                                if(0 == resultChange)
                                {
                                    // The ids echoed back come from the request, not from the
                                    // guild's stored state.
                                    res.setPlayerId(request.getPlayerId());
                                    res.setRoleId(request.getRoleId());
                                    
                                    //send email to notify target of the role change
                                    String emailBodyFormat = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_ChangeRole");
                                    //get role name
                                    GuildConfig.Role roleCfg = GuildUtil.getRoleConfigByRoleId(cd, request.getRoleId());
                                    String emailBody = String.format(emailBodyFormat, roleCfg.get_Name());
                                    // The email goes to the target player, not the requester, and
                                    // is sent while the guild lock is still held.
                                    EmailGuildUtil.sendPlayerEmail(request.getPlayerId(), emailBody, null);
                                }
                                else
                                {
                                    // The nonzero code from changeRoleId is passed straight to the
                                    // client.
                                    result = resultChange;
                                }
                            }
                            finally
                            {
                                GuildMgr.unlockGuild(guild);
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

        // The result is set after both locks are released, so a failure code from changeRoleId
        // survives into the reply unchanged.
        res.setResult(result);
        response.setProtoBufMessage(res.build());
        
        ServerDataGS.transmitter.sendToClient(sender, response);
        return HandlerAction.TERMINAL;
	}
}
