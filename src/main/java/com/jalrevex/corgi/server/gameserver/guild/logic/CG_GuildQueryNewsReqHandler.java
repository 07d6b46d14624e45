/*
 * Sends the player every news entry of its guild and moves the player's viewed-news pointer to the
 * highest id sent. It uses the same check chain as the sibling guild queries, under the player
 * lock: display switch, loaded player, guild config, function 60 open, and guild present. The
 * first failing check sets the result code. Unlike the message query, no age filter is applied
 * here, so all entries in the guild's news array go out. The reply is built and sent after the
 * player lock is released.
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
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildNewsMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildQueryNewsReqHandler extends MessageHandler
{
	private final static Logger logger = LoggerFactory.getLogger(CG_GuildQueryNewsReqHandler.class);
    @Override
    public  MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message){
        logger.info("recv CG_GuildQueryNewsReq, playerId = {}",sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_GuildQueryNewsReq cgMessage = (GameProtocolsForClient.CG_GuildQueryNewsReq) message.getProtoBufMessage();

        // The callback and transmitter are set on the base class before the checks, so they are in
        // place if a later step throws.
        super.setExceptionCallbackForClient(cgMessage.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildQueryNewsRes.Builder gcBuilder = GameProtocolsForClient.GC_GuildQueryNewsRes.newBuilder();
        Protocol gcMessage = new Protocol(196993);

        gcBuilder.setCallback(cgMessage.getCallback());

        int    playerID = sender.getClientUID().getPlayerID();
        // This value is sent only when every check passes; each failing check overwrites it.
        int    result   = 1245569;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerID);
        PlayerNode playerNode = null;

        // The lock guards the checks, the news walk and the pointer update; the finally releases
        // it even when one of them throws.
        ServerDataGS.playerManager.lockPlayer(playerID);

        try
        {
            if(!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
            {
                result = 6488425;
            } else {
            	playerNode = ServerDataGS.playerManager.getPlayerNode(playerID);
	            // A missing node and a node without player info give the same code.
	            if (playerNode == null || playerNode.getPlayerInfo() == null)
	            {
	                result = 3342721;
	            }
	            else
	            {
	                GuildConfig c = cd.get_GuildConfig();
	                if (c == null)
	                {
	                    result = 4391297;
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
	                            result = 5439873;
	                        }
	                        else
	                        {
	                            
	                            //设置推送信息
	                            int guildNewsIdxViewed = 0 ;
	                            {
	                                // Entries are added in the order of the array returned by
	                                // getCopyArray, and all of them are included whatever their
	                                // age.
	                                for (GuildNewsMgr.GuildNews news : guild.getGuildNewsMgr().getGuildNews().getCopyArray())
	                                {
	                                    // The running maximum starts at 0. For example, news ids
	                                    // 2, 9 and 6 leave it at 9.
	                                    guildNewsIdxViewed = (news.getId() > guildNewsIdxViewed ) ? news.getId() : guildNewsIdxViewed;
	                                    // Each news entry converts itself to its protocol form, so
	                                    // unlike the member and message queries no config is
	                                    // passed in.
	                                    gcBuilder.addGuildNews(news.toProtoBuf());
	                                }
	                            }
	                            //更新本地指针
	                            if(guildNewsIdxViewed > 0 ){
	                                // The guild player is looked up only here, and only when there
	                                // is a positive id to record.
	                                GuildManager.setGuildNewsView(playerID,playerNode.getGamePlayer().getGuildPlayer(),guildNewsIdxViewed);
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
        // The result is set after the lock is released, and every path that does not throw reaches
        // the send.
        gcBuilder.setResult(result);

        gcMessage.setProtoBufMessage(gcBuilder.build());

        ServerDataGS.transmitter.sendToClient(sender, gcMessage);

        return HandlerAction.TERMINAL;
    }
}
