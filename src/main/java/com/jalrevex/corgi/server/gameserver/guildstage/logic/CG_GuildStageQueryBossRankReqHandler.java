/*
 * Returns a summary of every boss damage ranking for the caller's guild stage. It passes the same
 * chain of checks as its sibling handlers: the display switch, the player node, the config, the
 * function gate, the guild and membership. The stage and daily data are refreshed under the guild
 * lock, and then the stage must be open. Each BossHurtRank held by the stage manager is turned
 * into a small entry in list order. An empty list yields an empty repeated field with the success
 * code.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.BossHurtRank;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageQueryBossRankReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageQueryBossRankReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(final ClientNode sender, final Protocol message)
    {
        logger.info("recv CG_GuildStageQueryBossRankReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_GuildStageQueryBossRankReq req = (GameProtocolsForClient.CG_GuildStageQueryBossRankReq)message.getProtoBufMessage();

        // The callback and transmitter are set before any check can fail or throw.
        super.setExceptionCallbackForClient(req.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildStageQueryBossRankRes.Builder res = GameProtocolsForClient.GC_GuildStageQueryBossRankRes.newBuilder();
        // The protocol id and starting result code are specific to this response; any failed check
        // replaces the code.
        Protocol protocol = new Protocol(197059);
        res.setCallback(req.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        int errorCode = 1245635;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;

        // Locking order is player first, then guild, released in reverse by the two finally
        // blocks.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
            {
                errorCode = 6488425;
            }
            else
            {
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

                if (playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    errorCode = 3342787;
                }
                else
                {
                    GuildStageConfig cfg = cd.get_GuildStageConfig();
                    if (cfg == null)
                    {
                        errorCode = 4391363;
                    }
                    else
                    {
                        // This is the same function-open id as in the other guild-stage handlers.
                        if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                        {
                            errorCode = 7537001;
                        }
                        else
                        {
                            Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                            if (guild == null)
                            {
                                errorCode = 5439939;
                            }
                            else
                            {
                                // The ranking list is read only while the guild lock is held.
                                GuildMgr.lockGuild(guild);
                                try
                                {
                                    GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
                                    if (guildMember == null)
                                    {
                                        errorCode = 6488501;
                                    }
                                    else
                                    {
                                        GuildStageMgr stageMgr = guild.getGuildStageMgr();
                                        // A single timestamp feeds every refresh call so that they
                                        // all agree.
                                        long nowMillis = System.currentTimeMillis();

                                        // The refreshes run before the open check and before the
                                        // list is read, so the summaries reflect the updated
                                        // state.
                                        stageMgr.activityChange(playerNode, cd, guild.getGuildId());
                                        int activityNum = GuildMgr.getInstance().getStageActivityNum();
                                        GuildMgr.getInstance().rankRefresh(cd, nowMillis, activityNum);
                                        stageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, nowMillis, activityNum, guild);

                                        StageUtil.playerDayRefresh(playerNode, cfg, nowMillis, guild.getGuildId());
                                        // A closed stage returns only the result code, with no
                                        // entries.
                                        if (!stageMgr.isStageOpen())
                                        {
                                            errorCode = 8585677;
                                        }
                                        else
                                        {
                                            // The list size is read again on each pass, and
                                            // entries are added in the list's own order. For
                                            // example, with three ranks the response gets
                                            // summaries for indexes 0, 1 and 2 in that order.
                                            for (int i = 0; i < stageMgr.getBossHurtRanks().size(); i++)
                                            {
                                                BossHurtRank bossHurtRank = stageMgr.getBossHurtRanks().get(i);
                                                // The summary depends on the activity number fetched
                                                // during the refresh, so it matches the same
                                                // activity for every boss.
                                                res.addBossRanks(bossHurtRank.genSmallBossRank(cd, activityNum));
                                            }
                                        }
                                    }
                                }
                                finally
                                {
                                    // The guild lock is released on every path, including an
                                    // exception inside the loop.
                                    GuildMgr.unlockGuild(guild);
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            // The player lock is released last, after the guild lock.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The result code is written after both locks are released; on failure the rank list stays
        // empty.
        res.setResult(errorCode);
        protocol.setProtoBufMessage(res.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
