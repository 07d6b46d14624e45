/*
 * Returns a simple view of any guild, chosen by the guild id in the request. The requester does
 * not have to belong to that guild. The handler applies the same gating as the other guild
 * handlers under the requester's lock but takes no guild lock. On success the reply carries the
 * output of genNewGuildInfoSimple built with the requester's config; otherwise it carries a result
 * code.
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

public class CG_GuildViewSimpleReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildViewSimpleReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message) 
	{
		logger.info("recv CG_GuildViewSimpleReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_GuildViewSimpleReq request = (GameProtocolsForClient.CG_GuildViewSimpleReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_GuildViewSimpleRes.Builder res = GameProtocolsForClient.GC_GuildViewSimpleRes.newBuilder();
		Protocol response = new Protocol(196981);
		res.setCallback(request.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// This starting value is returned only when the guild is found and its info is attached.
		int result = 1245557;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		// Only the requester is locked; the guild being read is not locked while its info is
		// generated.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{			
            if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild()) 
            {
                result = 6488425;
            }
            else
            {
                PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (null == playerNode || null == playerNode.getPlayerInfo())
                {
                    // The player-missing, config-missing and guild-missing codes here differ from
                    // those of the other guild handlers, while 6488425 and 7537001 are shared.
                    result = 3342709;
                }
                else
                {
                    GuildConfig guildConfig = cd.get_GuildConfig();
                    if (null == guildConfig)
                    {
                        result = 4391285;
                    }
                    else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                    {
                        result = 7537001;
                    }
                    else
                    {
                        // The guild is looked up by the id in the request rather than by the
                        // requester's membership, so any existing guild can be viewed.
                        Guild guild = GuildMgr.getInstance().getGuildByGuildId(request.getGuildId());
                        if (null == guild)
                        {
                            result = 5439861;
                        }
                        else
                        {
                            // The info is generated with the requester's config, not a config tied
                            // to the guild.
                            res.setGuildInfoSimple(guild.genNewGuildInfoSimple(cd));
                        }
                    }
                }
            }
		}
		finally
		{			
            ServerDataGS.playerManager.unlockPlayer(playerId);		    
		}

        // When the guild is missing, the reply holds only the callback and the result code.
        res.setResult(result);
        response.setProtoBufMessage(res.build());
		
        ServerDataGS.transmitter.sendToClient(sender, response);
        return HandlerAction.TERMINAL;
	}

}
