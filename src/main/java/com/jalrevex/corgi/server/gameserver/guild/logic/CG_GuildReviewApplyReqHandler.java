/*
 * Handles a guild officer's decision on a pending join application. The target player must be in
 * memory before anything is locked. Then the reviewer and the target are locked together, the
 * shared guild checks run, and the target must have an entry in the guild's apply list; approval
 * adds two more checks. GuildMgr.reviewApply performs the accept or refuse and returns a code, and
 * a nonzero code replaces the result. Both the early return and the normal path send one response
 * to the reviewer carrying the callback and the result.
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

public class CG_GuildReviewApplyReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildReviewApplyReqHandler.class);

    @Override
    public MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_GuildReviewApplyReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_GuildReviewApplyReq request = (GameProtocolsForClient.CG_GuildReviewApplyReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_GuildReviewApplyRes.Builder builder = GameProtocolsForClient.GC_GuildReviewApplyRes.newBuilder();
        Protocol protocol = new Protocol(197007);
        builder.setCallback(request.getCallback());
        
        int playerId = sender.getClientUID().getPlayerID();
        int targetPlayerId = request.getPlayerId();
        int result = 1245583;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;
        PlayerNode playerNodeTarget = null;
        // Looked up before locking so that a missing or unloaded target is rejected at once; this
        // path sends its response directly and returns without taking or releasing any lock.
        playerNodeTarget = ServerDataGS.playerManager.getMemoryPlayerNode(targetPlayerId);
        if(null == playerNodeTarget || null == playerNodeTarget.getGamePlayer())
        {
            result = 11731305;
            builder.setResult(result);
            protocol.setProtoBufMessage(builder.build());
            ServerDataGS.transmitter.sendToClient(sender, protocol);
            return MessageHandler.HandlerAction.TERMINAL;
        }
        
        // Both ids are locked in one call and unlocked with the same pair in the finally, which
        // keeps the two calls matched.
        ServerDataGS.playerManager.lockPlayer(playerId, targetPlayerId);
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
                result = 3342735;
                break process;
            }
            
            GuildConfig guildCfg = cd.get_GuildConfig();
            if (null == guildCfg)
            {
                result = 4391311;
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
                result = 5439887;
                break process;
            }
            
            // Only players with an entry in this guild's application map can be reviewed; any
            // other id ends here.
            if(false == guild.getGuildApplyMgr().getPlayerId_ApplyTimes().containsKey(targetPlayerId))
            {
                result = 9634191;
                break process;
            }
            
            // Approval needs two extra checks that refusal skips: the reviewer cannot approve
            // themselves, and the applicant must not already belong to any guild.
            if(false == request.getRefuse())
            {
                if(playerId == targetPlayerId)
                {
                    result = 6488463;
                    break process;
                }
                
                Guild guildPassive = GuildMgr.getInstance().getGuildByPlayerId(targetPlayerId);
                if(null != guildPassive)
                {
                    result = 7537039;
                    break process;
                }
            }
            
            // The refuse flag is passed through, so the same call handles both outcomes. A return
            // of 0 keeps the default result and goes on to set the player id; any other value is
            // sent as the result, with no player id.
            int ret = GuildMgr.getInstance().reviewApply(playerId, targetPlayerId, request.getRefuse(), guild, cd);
            if(ret != 0)
            {
                result = ret;
                break process;
            }
            
            // Set only when reviewApply returned 0.
            builder.setPlayerId(targetPlayerId);
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId, targetPlayerId);
        }
        
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return MessageHandler.HandlerAction.TERMINAL;
    }
}
