/*
 * Answers a request for the full damage ranking of one stage boss, chosen by the map number and
 * index in the request. It runs the same gate chain, lock order and refresh sequence as the other
 * guild-stage handlers, then also requires the stage to be open. The boss's rank record comes from
 * the guild's stage manager, and the stage itself comes from the guild id plus map and index. Both
 * must exist before the response is filled with the caller's own entry and the whole ranking. Any
 * failed step leaves only the result code in the response.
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
import com.jalrevex.corgi.server.gameserver.guildstage.data.struct.Stage;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageQueryBossRankDetailReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageQueryBossRankDetailReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(final ClientNode sender, final Protocol message)
    {
        logger.info("recv CG_GuildStageQueryBossRankReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_GuildStageQueryBossRankDetailReq req = (GameProtocolsForClient.CG_GuildStageQueryBossRankDetailReq)message.getProtoBufMessage();

        // The callback and transmitter are registered before any check, just as in the other
        // handlers.
        super.setExceptionCallbackForClient(req.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GuildStageQueryBossRankDetailRes.Builder res = GameProtocolsForClient.GC_GuildStageQueryBossRankDetailRes.newBuilder();
        // A distinct protocol id and starting result code are used for this response type; each
        // failing check below overwrites the code.
        Protocol protocol = new Protocol(197061);
        res.setCallback(req.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        int errorCode = 1245637;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        // Map number and index are read once before locking and used for both the rank lookup and
        // the stage lookup.
        int mapNum = req.getMapNum();
        int index = req.getIndex();
        
        PlayerNode playerNode = null;

        // The player lock is taken first and the guild lock inside it, the same order as the
        // sibling handlers.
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
                    errorCode = 3342789;
                }
                else
                {
                    GuildStageConfig cfg = cd.get_GuildStageConfig();
                    if (cfg == null)
                    {
                        errorCode = 4391365;
                    }
                    else
                    {
                        // This is the same function-open id used by every guild-stage handler
                        // shown.
                        if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                        {
                            errorCode = 7537001;
                        }
                        else
                        {
                            Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                            if (guild == null)
                            {
                                errorCode = 5439941;
                            }
                            else
                            {
                                // The guild lock covers the membership check, the refreshes and
                                // the rank reads, so the ranking is built from one consistent
                                // state.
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

                                        // The refresh steps run before the open check, so the
                                        // check below reads state that has already been updated
                                        // for this timestamp.
                                        stageMgr.activityChange(playerNode, cd, guild.getGuildId());
                                        int activityNum = GuildMgr.getInstance().getStageActivityNum();
                                        GuildMgr.getInstance().rankRefresh(cd, nowMillis, activityNum);
                                        stageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, nowMillis, activityNum, guild);

                                        StageUtil.playerDayRefresh(playerNode, cfg, nowMillis, guild.getGuildId());

                                        // Unlike the box handler, this request is refused when the
                                        // stage is not open.
                                        if (!stageMgr.isStageOpen())
                                        {
                                            errorCode = 8585677;
                                        }
                                        else
                                        {
                                            // An unknown map/index pair yields null here.
                                            BossHurtRank bossHurtRank = stageMgr.getBossHurtRank(mapNum, index);
                                            if (bossHurtRank == null)
                                            {
                                                errorCode = 6488517;
                                            }
                                            else
                                            {
                                                // The stage is looked up by guild id instead of
                                                // through the stage manager. A missing stage and a
                                                // missing rank record share one result code, so the
                                                // client cannot tell them apart.
                                                Stage stage = StageUtil.getStage(guild.getGuildId(), mapNum, index);
                                                if (stage == null)
                                                {
                                                    errorCode = 6488517;
                                                }
                                                else
                                                {
                                                    // The caller's own entry is built separately from
                                                    // the full list, so it is present even when the
                                                    // caller is far down the ranking.
                                                    res.setMyRank(bossHurtRank.getBossRankPlayer(cd, playerId));
                                                    // The full ranking depends on the current activity
                                                    // number and on the stage's event type, both taken
                                                    // from the refreshed state.
                                                    res.setBossRank(bossHurtRank.genBossRank(cd, activityNum, stage.getEventType()));
                                                }
                                            }
                                        }
                                    }
                                }
                                finally
                                {
                                    // The guild lock is released on every path, including
                                    // exceptions thrown while the ranking is built.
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
            // The player lock is released after the guild lock, which keeps the nesting order.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The result code is set whatever happened; on failure the rank fields stay unset.
        res.setResult(errorCode);
        protocol.setProtoBufMessage(res.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
