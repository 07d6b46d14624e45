/*
 * Answers a client request for the guild members the requester may hand leadership to. The handler
 * locks the requesting player and runs a chain of checks: the guild feature is shown, the player
 * is loaded, guild config is present, function 60 is open and the player is in a guild. It then
 * locks that guild and requires role right 7 before listing candidates. Each failed check jumps
 * past the remaining steps, releases the locks through the finally blocks, and still sends one
 * response carrying the callback and the last result code.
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

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildQueryTransferMemberReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildQueryTransferMemberReqHandler.class);

    @Override
    public MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_GuildQueryTransferMemberReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_GuildQueryTransferMemberReq request = (GameProtocolsForClient.CG_GuildQueryTransferMemberReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_GuildQueryTransferMemberRes.Builder builder = GameProtocolsForClient.GC_GuildQueryTransferMemberRes.newBuilder();
        Protocol protocol = new Protocol(196997);
        builder.setCallback(request.getCallback());
        
        int playerId = sender.getClientUID().getPlayerID();
        // Value kept when every check passes; each failing check overwrites it with its own code
        // before leaving the labelled block.
        int result = 1245573;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;
        // The player lock is taken before any state is read and released only in the outer
        // finally, so the early breaks below still unlock it.
        ServerDataGS.playerManager.lockPlayer(playerId);
        // break process exits this labelled try, which runs the finally blocks and then falls
        // through to building and sending the response.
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
                result = 3342725;
                break process;
            }
            
            GuildConfig guildCfg = cd.get_GuildConfig();
            if (null == guildCfg)
            {
                result = 4391301;
                break process;
            }
            
            if (false == FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
            {
                result = 7537001;
                break process;
            }
            
            Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
            if (null == guild)
            {
                result = 5439877;
                break process;
            }
            
            // The guild lock is nested inside the player lock; a break from inside runs the inner
            // finally first (guild unlock) and then the outer one (player unlock).
            GuildMgr.lockGuild(guild);
            try
            {
                GuildMemberMgr.GuildMember member = guild.getGuildMemberMgr().getGuildMemberById(playerId);
                if(null == member || false == GuildUtil.haveRoleRight(member.getRoleId(), 7, cd))
                {
                    result = 6488453;
                    break process;
                }
                
                // Called before the loop, so the role ids copied into each entry are read after
                // this call on the guild.
                guild.refreshRoleIds(0, cd);
                for(Map.Entry<Integer, GuildMemberMgr.GuildMember> kv : guild.getGuildMemberMgr().getPlayerId_members().entrySet())
                {
                	int tempPlayerId = kv.getKey();
                	// The requester is never listed as a candidate.
                	if(tempPlayerId == playerId)
                	{
                		continue;
                	}
                	PlayerNode tempPlayerNode = ServerDataGS.playerManager.getMemoryPlayerNode(tempPlayerId);
                	// Only members with a node in memory qualify, and their VIP level must reach
                	// ChangeLeaderVipLimit; with a limit of 5, a member at VIP 4 is skipped and
                	// one at VIP 5 is listed.
                	if(tempPlayerNode != null && tempPlayerNode.getGamePlayer().getVipLevel() >= cd.get_GuildConfig().get_ChangeLeaderVipLimit())
                	{
                		GuildMemberMgr.GuildMember temp = guild.getGuildMemberMgr().getGuildMemberById(tempPlayerId);
                		// The member record is looked up again by id, and an entry with no record
                		// is skipped.
                		if(temp != null)
                		{
	                		CommonGuild.GuildTransferMember.Builder transferMember = CommonGuild.GuildTransferMember.newBuilder();
	                		transferMember.setPlayerId(tempPlayerId);
	                		transferMember.setPlayerLevel(tempPlayerNode.getGamePlayer().getLevel());
	                		transferMember.setPlayerName(tempPlayerNode.getGamePlayer().getFixName());
	                		transferMember.setRoleId(temp.getRoleId());
	                		transferMember.setJoinTime(temp.getEnterGuildTime());
	                		transferMember.setTotalContribution(tempPlayerNode.getGamePlayer().getGuildPlayer().getTotalContribution());
	                		builder.addGuildTransferMembers(transferMember);
                		}
                	}
                }
            }
            finally
            {
                GuildMgr.unlockGuild(guild);
            }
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
