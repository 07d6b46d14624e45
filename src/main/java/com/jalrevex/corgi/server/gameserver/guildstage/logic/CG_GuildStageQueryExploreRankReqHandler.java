/*
 * Returns a guild-stage explore ranking, choosing between two lists by the type field in the
 * request. It runs the shared chain of checks, the player-then-guild locking and the refresh
 * sequence, then requires the stage to be open. Type 1 builds the ranking for the current activity
 * number, while type 2 reads the last ranking. Both also add the caller's own entry for that type,
 * and any other type is rejected with its own result code.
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
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageQueryExploreRankReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageQueryExploreRankReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(final ClientNode sender, final Protocol message)
    {
        logger.info("recv CG_GuildStageQueryExploreRankReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_GuildStageQueryExploreRankReq req = (GameProtocolsForClient.CG_GuildStageQueryExploreRankReq)message.getProtoBufMessage();

        // The callback and transmitter are registered before any check can fail.
        super.setExceptionCallbackForClient(req.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildStageQueryExploreRankRes.Builder res = GameProtocolsForClient.GC_GuildStageQueryExploreRankRes.newBuilder();
        // The protocol id and starting result code are specific to this response, and each failing
        // check overwrites the code.
        Protocol protocol = new Protocol(197063);
        res.setCallback(req.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        int errorCode = 1245639;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        // The type is read before locking and decides which ranking is returned; only 1 and 2 are
        // accepted.
        int type = req.getType();
        
        PlayerNode playerNode = null;

        // The player lock is held across the whole check chain, with the guild lock nested inside.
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
                    errorCode = 3342791;
                }
                else
                {
                    GuildStageConfig cfg = cd.get_GuildStageConfig();
                    if (cfg == null)
                    {
                        errorCode = 4391367;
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
                                errorCode = 5439943;
                            }
                            else
                            {
                                // Both rankings are read only while the guild lock is held.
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
                                        // A single timestamp is shared by all refresh calls.
                                        long nowMillis = System.currentTimeMillis();

                                        // The refreshes run first, so the current ranking built
                                        // for type 1 uses the activity number they produce.
                                        stageMgr.activityChange(playerNode, cd, guild.getGuildId());
                                        int activityNum = GuildMgr.getInstance().getStageActivityNum();
                                        GuildMgr.getInstance().rankRefresh(cd, nowMillis, activityNum);
                                        stageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, nowMillis, activityNum, guild);

                                        StageUtil.playerDayRefresh(playerNode, cfg, nowMillis, guild.getGuildId());
                                        // The open check runs before the type is looked at, so a
                                        // closed stage returns its code even for an unknown type.
                                        if (!stageMgr.isStageOpen())
                                        {
                                            errorCode = 8585677;
                                        }
                                        else if (type == 2)
                                        {
                                            // Type 2 takes no activity number: it reads the last
                                            // ranking. guild.getGuildStageMgr() returns the same
                                            // manager that was stored in stageMgr above.
                                            res.addAllRanks(guild.getGuildStageMgr().getLastExporeRank(cd));
                                            // The caller's own entry is looked up by the same
                                            // type, so it comes from the same ranking as the list.
                                            res.setMyRank(guild.getGuildStageMgr().getPlayerExploreRankPro(type, playerId));
                                        }
                                        else if (type == 1)
                                        {
                                            // Type 1 builds the current ranking for this activity
                                            // number.
                                            res.addAllRanks(guild.getGuildStageMgr().getExporeRank(cd, activityNum));
                                            res.setMyRank(guild.getGuildStageMgr().getPlayerExploreRankPro(type, playerId));
                                        }
                                        else
                                        {
                                            // Any other type value, such as 0 or 3, leaves both
                                            // rankings unset and returns this code.
                                            errorCode = 6488519;
                                        }
                                    }
                                }
                                finally
                                {
                                    // The guild lock is released on every path, including an
                                    // exception while a ranking is built.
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

        // The result code is set on every path; only an accepted type on an open stage adds rank
        // data.
        res.setResult(errorCode);
        protocol.setProtoBufMessage(res.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
