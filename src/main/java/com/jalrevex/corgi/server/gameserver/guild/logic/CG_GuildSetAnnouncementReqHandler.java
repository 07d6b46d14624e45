/*
 * Handles a request to change the guild announcement. Under the player lock it runs the shared
 * guild checks and confirms that the requester is a member whose role config grants right 4. It
 * then validates the text: it must be non-empty, is passed through SQLFilter.sql_inj, must fit
 * AnnouncementMaxLength and must not contain sensitive words. Only then is the announcement stored
 * through GuildManager and echoed back; any failure leaves the labelled block with its own code,
 * and the response is sent after the unlock.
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

public class CG_GuildSetAnnouncementReqHandler extends MessageHandler  
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildSetAnnouncementReqHandler.class);


    @Override
    public MessageHandler.HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_GuildSetAnnouncementReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_GuildSetAnnouncementReq request = (GameProtocolsForClient.CG_GuildSetAnnouncementReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildSetAnnouncementRes.Builder builder = GameProtocolsForClient.GC_GuildSetAnnouncementRes.newBuilder();
        Protocol protocol = new Protocol(196971);
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // Kept only when the announcement is stored.
        int result = 1245547;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;
        ServerDataGS.playerManager.lockPlayer(playerId);
        // break process exits the try, the finally releases the player lock, and control goes on
        // to send the response.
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
                result = 3342699;
                break process;
            }

            GuildConfig guildCfg = cd.get_GuildConfig();
            if (null == guildCfg)
            {
                result = 4391275;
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
                result = 5439851;
                break process;
            }

            // A missing member record reports the same code as having no guild.
            GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
            if (null == guildMember)
            {
                result = 5439851;
                break process;
            }
            // A role id with no config entry is treated like a role lacking the right, and lands
            // in the else branch below.
            GuildConfig.Role roleCfg = guildCfg.GetRoleByRoleId(guildMember.getRoleId());
            if (null != roleCfg && roleCfg.hasRight(4))
            {
                String announcement;

                // Filtering happens only for non-empty text; an empty announcement is rejected
                // before any filtering.
                if (request.getAnnouncement() != null && request.getAnnouncement().length() != 0)
                    announcement = SQLFilter.sql_inj(request.getAnnouncement());
                else
                {
                    result = 7537003;
                    break process;
                }

                // The limit applies to the filtered string, not the raw request; with a limit of
                // 100, a filtered text of 100 characters passes and one of 101 is rejected.
                if (announcement.length() > guildCfg.get_AnnouncementMaxLength())
                {
                    result = 8585579;
                    break process;
                }
                else
                {
                    // The sensitive-word test also runs on the filtered text, and only after the
                    // length check has passed.
                    boolean contain = SensitiveworldsMgr.getInstance().testContainSensiviveWords(announcement);
                    if (contain)
                    {
                        result = 9634155;
                        break process;
                    }
                }

                GuildManager.setGuildAnnouncement(guild, announcement);
                // The response reads the announcement back from the guild after
                // setGuildAnnouncement rather than reusing the local string.
                builder.setAnnouncement(guild.getGuildAnnouncement());
            }
            else
            {
                result = 6488427;
                break process;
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
