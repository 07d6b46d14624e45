/*
 * Handles a client request to hand guild leadership to another member. After the usual gating
 * under the requester's lock, it rejects self-transfer. It then takes the guild lock and requires
 * three things: the requester's role must hold right 7, the target must be found by
 * getMemoryPlayerNode with a VIP level of at least ChangeLeaderVipLimit, and the target must be in
 * the same guild. Guild.transfer performs the change. On success the reply carries a fresh
 * GuildMiniInfo for the requester that includes the guild's rank. Only the requester is ever
 * locked, never the target player.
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

/**
 * 修改公会长
 */
public class CG_GuildTransferReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_GuildTransferReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message) 
	{
		logger.info("recv CG_GuildTransferReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_GuildTransferReq request = (GameProtocolsForClient.CG_GuildTransferReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_GuildTransferRes.Builder res = GameProtocolsForClient.GC_GuildTransferRes.newBuilder();
		Protocol response = new Protocol(196999);
		res.setCallback(request.getCallback());

		
		int playerId = sender.getClientUID().getPlayerID();
		// The target id is read before any locking and is compared with the requester's id below.
		int targetPlayerId = request.getDestPlayer();
		// This starting value stays only when the transfer succeeds.
		int result = 1245575;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		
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
                    result = 3342727;
                }
                else
                {
                    GuildConfig guildConfig = cd.get_GuildConfig();
                    if (null == guildConfig)
                    {
                        result = 4391303;
                    }
                    else if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                    {
                        result = 7537001;
                    }
                    else
                    {
                        Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                        if (null == guild)
                        {
                            result = 5439879;
                        }
                        else if(targetPlayerId == playerId)
                        {
                            result = 6488455;
                        }
                        else
                        {
                            // The guild lock sits inside the player lock and is held across the
                            // permission check, the target checks, the transfer and the snapshot
                            // build.
                            GuildMgr.lockGuild(guild);
                            try
                            {      
                                GuildMemberMgr.GuildMember gPlayer = guild.getGuildMemberMgr().getGuildMemberById(playerId);
                                // The right is checked through GuildUtil.haveRoleRight with the
                                // member's role id and right 7, rather than through
                                // GuildConfig.Role.hasRight as in the other handlers.
                                if(false == GuildUtil.haveRoleRight(gPlayer.getRoleId(), 7, cd))
                                {
                                    result = 6488453;
                                }
                                else
                                {
                                    //test if target is in same guild
                                    GuildMemberMgr.GuildMember targetGuildPlayer = null;
                                    
                                    // The target is looked up with getMemoryPlayerNode, unlike the
                                    // requester, who is looked up with getPlayerNode; a null
                                    // result rejects the request.
                                    PlayerNode targetPlayerNode = ServerDataGS.playerManager.getMemoryPlayerNode(targetPlayerId);
                                    //target player not exist
                                    if (null == targetPlayerNode)
                                    {
                                        result = 6488455;
                                    }
                                    //target player vip not enough 
                                    else if (targetPlayerNode.getGamePlayer().getVipLevel() < cd.get_GuildConfig().get_ChangeLeaderVipLimit())
                                    {
                                        result = 6488455;
                                    }
                                    else
                                    {
                                        // Membership is checked only after the VIP test, and only
                                        // in the requester's own guild.
                                        targetGuildPlayer = guild.getGuildMemberMgr().getGuildMemberById(targetPlayerId);                
                                        if(null == targetGuildPlayer)
                                        {	
                                            result = 6488455;
                                        }
                                        else if (false == guild.transfer(playerId, gPlayer, targetPlayerId, targetGuildPlayer, cd))
                                        {
                                            result = 7537031;
                                        }
                                        else
                                        {
                                            // The rank is read after the transfer, while the guild
                                            // lock is still held.
                                            int rank = GuildMgr.getInstance().getRank(guild.getGuildId());
                                            CommonGuild.GuildMiniInfo.Builder info = GuildUtil.genNetProtoBuilder_GuildMiniInfo(
                                                    playerNode, guild, rank, 
                                                    guild.getGuildMemberMgr().getGuildMemberById(playerNode.getPlayerId()), cd);
                                            res.setGuildMiniInfo(info);
                                        }
                                    }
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

		// The result is set once both locks are released; every rejection above leaves
		// guildMiniInfo unset.
		res.setResult(result);
        response.setProtoBufMessage(res.build());
       
		ServerDataGS.transmitter.sendToClient(sender, response);
		return HandlerAction.TERMINAL;
	}
}
