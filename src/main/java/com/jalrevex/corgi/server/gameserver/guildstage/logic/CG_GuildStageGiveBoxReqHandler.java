/*
 * Handles a client request to hand the sender's pending guild-stage box reward to a guild member,
 * who may be the sender. The checks run in a fixed order: the guild display switch, the player
 * node, the guild-stage config, the function-open gate, then the guild and the sender's
 * membership. After those pass, the stage and daily data are refreshed, and only then are the
 * recipient and the pending box looked up. When the box goes to another member, one of that
 * member's receives is used up first; the reward then goes out by email, along with either a
 * pick-up message or a send message plus a guild broadcast. A single result code is written into
 * the response and sent back after both locks are released.
 */
package com.jalrevex.corgi.server.gameserver.guildstage.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.email.util.specialemail.EmailGuildUtil;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.data.GuildStageMgr;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageMsgUtil;
import com.jalrevex.corgi.server.gameserver.guildstage.util.StageUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardDBGroup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GuildStageGiveBoxReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_GuildStageGiveBoxReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(final ClientNode sender, final Protocol message)
    {
        // The sender's id is logged before the payload is cast, so the log line appears even if
        // the cast fails.
        logger.info("recv CG_GuildStageGiveBoxReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_GuildStageGiveBoxReq giveBoxReq = (GameProtocolsForClient.CG_GuildStageGiveBoxReq)message.getProtoBufMessage();

        // The request's callback and the shared transmitter are handed to the base handler before
        // any check runs, so they are set even if a later step throws.
        super.setExceptionCallbackForClient(giveBoxReq.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        // The response is created up front, and the request's callback is echoed into it, so every
        // exit path sends the same message type back to the caller.
        GameProtocolsForClient.GC_GuildStageGiveBoxRes.Builder giveBoxRes = GameProtocolsForClient.GC_GuildStageGiveBoxRes.newBuilder();
        Protocol protocol = new Protocol(197053);
        giveBoxRes.setCallback(giveBoxReq.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // This is the result the client receives when every check passes; each failing check
        // overwrites it, and only the last one written is sent.
        int errorCode = 1245629;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        // The recipient comes from the request and may be the sender; the two cases split further
        // down.
        int receivePlayerId = giveBoxReq.getPlayerId();

        PlayerNode playerNode = null;

        // The player lock is held across the whole check chain and released in the finally block
        // below. The guild lock is taken inside it, so all four handlers here lock in the same
        // order: player first, then guild.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            // A global switch that turns the feature off before any player data is touched.
            if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
            {
                errorCode = 6488425;
            }
            else
            {
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

                // Either a missing node or a node without player info is treated as the same
                // failure.
                if (playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    errorCode = 3342781;
                }
                else
                {
                    GuildStageConfig cfg = cd.get_GuildStageConfig();
                    if (cfg == null)
                    {
                        errorCode = 4391357;
                    }
                    else
                    {
                        // The same function-open id is checked in each of these guild-stage
                        // handlers.
                        if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                        {
                            errorCode = 7537001;
                        }
                        else
                        {
                            Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                            if (guild == null)
                            {
                                errorCode = 5439933;
                            }
                            else
                            {
                                // The guild lock is taken only once a guild has been found. Its
                                // finally block releases it on normal exit, on the labeled break
                                // and on exceptions alike.
                                GuildMgr.lockGuild(guild);
                                // This label lets the receive-count check leave the try with a
                                // break, skipping the reward dispatch and the database update
                                // while still running the finally that unlocks the guild.
                                giveBox:
                                try
                                {
                                    // Membership is read while the guild lock is held, after the
                                    // guild was found by player id.
                                    GuildMemberMgr.GuildMember guildMember = guild.getGuildMemberMgr().getGuildMemberById(playerId);
                                    if (guildMember == null)
                                    {
                                        errorCode = 6488501;
                                    }
                                    else
                                    {
                                        GuildStageMgr stageMgr = guild.getGuildStageMgr();
                                        // A single timestamp is shared by every refresh call
                                        // below, so they all evaluate the same instant.
                                        long nowMillis = System.currentTimeMillis();

                                        // This refresh sequence (activity change, activity number,
                                        // rank refresh, system refresh) is repeated in the same
                                        // order in each handler here. The open flag returned by
                                        // the system refresh is not used by this request.
                                        stageMgr.activityChange(playerNode, cd, guild.getGuildId());
                                        int activityNum = GuildMgr.getInstance().getStageActivityNum();
                                        GuildMgr.getInstance().rankRefresh(cd, nowMillis, activityNum);
                                        stageMgr.systemRefreshAndGetIsStageOpen(playerNode, cd, nowMillis, activityNum, guild);

                                        // The sender's daily data is refreshed with the guild id
                                        // and the shared timestamp before anything is given.
                                        StageUtil.playerDayRefresh(playerNode, cfg, nowMillis, guild.getGuildId());

                                        // The in-memory node lookup is skipped for non-members, so
                                        // a non-member recipient and a recipient not held in
                                        // memory both produce the same result code.
                                        GuildMemberMgr.GuildMember receiveMember = guild.getGuildMemberMgr().getGuildMemberById(receivePlayerId);
                                        PlayerNode receivePlayerNode = receiveMember == null ? null : ServerDataGS.playerManager.getMemoryPlayerNode(receivePlayerId);
                                        if (receivePlayerNode == null)
                                        {
                                            errorCode = 6488509;
                                        }
                                        else
                                        {
                                            // The recipient's daily data is refreshed before its
                                            // remaining receive count is read below.
                                            StageUtil.playerDayRefresh(receivePlayerNode, cfg, nowMillis, guild.getGuildId());

                                            // The pending box is keyed by the sender's id; null
                                            // means there is nothing to give.
                                            DBProtocolsForServer.RewardDBGroup rewardDBGroup = stageMgr.getUnHandleBoxReward(playerId);
                                            if (rewardDBGroup == null)
                                            {
                                                errorCode = 7537085;
                                            }
                                            else
                                            {
                                                // The stored reward group is turned into a Reward,
                                                // which is used both for the email attachment and
                                                // for the name string in the text.
                                                Reward reward = RewardDBGroup.genReward(rewardDBGroup);

                                                // Only a gift to another member uses up that
                                                // member's receive allowance; picking your own box
                                                // skips the count. For example, with 1 remaining the
                                                // gift passes and the count is increased; the next
                                                // gift then reads 0 and stops with the limit code.
                                                if (playerId != receivePlayerId)
                                                {
                                                    int tempCount = StageUtil.getRemainReceiveBoxCount(receivePlayerNode, cd);
                                                    if (tempCount <= 0)
                                                    {
                                                        errorCode = 8585661;
                                                        // The break leaves the labeled try before any email
                                                        // or database update, so the pending box stays
                                                        // untouched.
                                                        break giveBox;
                                                    }

                                                    StageUtil.addReceiveBoxCount(receivePlayerNode, cd);
                                                }


                                                // Self pick-up: the format string takes one argument
                                                // (reward names), and only a personal message
                                                // follows, with no guild broadcast.
                                                if (playerId == receivePlayerId)
                                                {
                                                    String rewardInfo = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_PickBox");
                                                    rewardInfo = String.format(rewardInfo, reward.genRewardNameStr(cd));
                                                    EmailGuildUtil.sendPlayerEmail(receivePlayerId, rewardInfo, reward);

                                                    StageMsgUtil.personPickBoxMsg(cd, receivePlayerId, reward);
                                                }
                                                else
                                                {
                                                    String rewardInfo = cd.get_StringsConfig().GetString("UI", "ServerText_EmailBody_Guild_ReceiveBox");
                                                    // A gift: the format takes two arguments, the
                                                    // sender's display name and the reward names, so the
                                                    // string config must match this argument order.
                                                    rewardInfo = String.format(rewardInfo, playerNode.getGamePlayer().getFixName(), reward.genRewardNameStr(cd));
                                                    EmailGuildUtil.sendPlayerEmail(receivePlayerId, rewardInfo, reward);

                                                    StageMsgUtil.personSendBoxMsg(cd, receivePlayerId);
                                                    // The guild-wide broadcast is sent only for gifts
                                                    // and carries both the giver's and the receiver's
                                                    // ids.
                                                    StageMsgUtil.guildSendBoxMsg(cd, stageMgr, reward, playerId, receivePlayerId);
                                                }

                                                // The sender's stage data is persisted under the
                                                // guild id on both branches, after the email has
                                                // gone out.
                                                GuildStageMgr.updateDB(playerNode, guild.getGuildId());
                                            }
                                        }
                                    }
                                }
                                finally
                                {
                                    // This release runs on every path inside the guild block,
                                    // including the receive-limit break.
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
            // The player lock is released only after the guild lock, keeping the nesting order.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The response is filled and sent after both locks are released, so the network send
        // happens outside the locks.
        giveBoxRes.setResult(errorCode);
        protocol.setProtoBufMessage(giveBoxRes.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        // TERMINAL is returned on every path, including failures, since the result code carries
        // the outcome.
        return HandlerAction.TERMINAL;
    }

}
