/*
 * Returns the recent messages of the player's guild, together with the player's own message day
 * and count. It uses the same check chain as the other guild queries, all under the player lock,
 * and the first failure sets the result code. When all checks pass, it first refreshes the
 * player's message count if the configured refresh point has passed since the last refresh. It
 * then collects every message younger than the configured day limit. Finally it advances the
 * player's viewed pointer to the highest message id it met and copies the day and count into the
 * reply, which is sent after unlocking.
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
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMsgMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayer;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildQueryMsgReqHandler extends MessageHandler
{
	private final static Logger logger = LoggerFactory.getLogger(CG_GuildQueryMsgReqHandler.class);
    @Override
    public  MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message){
        logger.info("recv CG_GuildQueryMsgReq, playerId = {}",sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_GuildQueryMsgReq cgMessage = (GameProtocolsForClient.CG_GuildQueryMsgReq) message.getProtoBufMessage();

        // The callback and transmitter are set on the base class before the checks, so they are
        // ready if anything below throws.
        super.setExceptionCallbackForClient(cgMessage.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildQueryMsgRes.Builder gcBuilder = GameProtocolsForClient.GC_GuildQueryMsgRes.newBuilder();
        Protocol gcMessage = new Protocol(196985);

        gcBuilder.setCallback(cgMessage.getCallback());

        int    playerID = sender.getClientUID().getPlayerID();
        // This value remains only if every check passes; any failing check replaces it.
        int    result   = 1245561;
        
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerID);
        PlayerNode playerNode = null;

        // Everything from the display switch to reading the day and count runs under this lock,
        // which the finally releases even on an exception.
        ServerDataGS.playerManager.lockPlayer(playerID);
        try
        {
	        if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
	        {
	            result = 6488425;
	        } else {
            	playerNode = ServerDataGS.playerManager.getPlayerNode(playerID);
	            if (playerNode == null || playerNode.getPlayerInfo() == null)
	            {
	                result = 3342713;
	            }
	            else
	            {
	                // The config object is used later for both the refresh time and the day limit,
	                // so it has to be non-null before the guild branch runs.
	                GuildConfig c = cd.get_GuildConfig();
	                if (c == null)
	                {
	                    result = 4391289;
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
	                            result = 5439865;
	                        }
	                        else
	                        {
	                            // The guild player holds the count, the refresh time and the
	                            // viewed pointer that the steps below read and update.
	                            GuildPlayer guildPlayer =   playerNode.getGamePlayer().getGuildPlayer();
	                            //刷新一下消息数
	                            if(ServerUtil.isNeedRefresh(c.get_MsgCountRefreshDateTime(), guildPlayer.getGuildMsgCountLastRefreshTime())){
	                                GuildManager.refreshGuildMsgCount(playerID,guildPlayer);
	                            }
	                            // The 24L makes the product a long and avoids int overflow. For
	                            // example, a limit of 3 days gives 3 × 24 × 3600 × 1000 =
	                            // 259,200,000 ms.
	                            long limitTime =  c.get_MsgDayLimit() * 24L * 3600 * 1000;
	                            long nowTime = System.currentTimeMillis();
	                            int guildMsgIdxViewed = 0 ;
	                            //设置推送信息
	                            {
	                                // The loop runs over the array returned by getCopyArray, in
	                                // that array's order.
	                                for (GuildMsgMgr.GuildMsg msg : guild.getGuildMsgMgr().getGuildMsgs().getCopyArray())
	                                {
	                                    // The maximum id is taken before the age filter, so
	                                    // expired messages still advance the pointer. For example,
	                                    // ids 4, 7 and 5 give 7.
	                                    guildMsgIdxViewed = (msg.getId() > guildMsgIdxViewed ) ? msg.getId() : guildMsgIdxViewed;
	                                    // A message is dropped only when time plus limit is
	                                    // strictly before now. For example, a message at time
	                                    // 1,000 with a 259,200,000 ms limit is kept at now =
	                                    // 259,201,000 and dropped at 259,201,001.
	                                    if (msg.getTime() + limitTime < nowTime)
	                                    {
	                                        continue;
	                                    }
	                                    gcBuilder.addGuildMsgs(GuildUtil.genNetProtoBuilder_GuildMsg(guild,msg,cd));
	                                }
	                            }
	                            //更新本地指针
	                            if(guildMsgIdxViewed > 0 ){
                                    GuildManager.setGuildMsgView(playerID, guildPlayer, guildMsgIdxViewed);
	                            }
                                    // These two fields are set only in the all-checks-passed
                                    // branch; on any failure the reply carries neither.
                                    gcBuilder.setGuildMsDay(guildPlayer.getGuildMsgDay());
                                    gcBuilder.setGuildMsgCount(guildPlayer.getGuildMsgCount());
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
        // The result is set after unlocking; every non-throwing path reaches the send below.
        gcBuilder.setResult(result);

        gcMessage.setProtoBufMessage(gcBuilder.build());

        ServerDataGS.transmitter.sendToClient(sender, gcMessage);

        return HandlerAction.TERMINAL;
    }
}
