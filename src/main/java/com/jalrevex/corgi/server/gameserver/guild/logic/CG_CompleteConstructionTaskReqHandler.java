/*
 * Completes one of the player's guild construction tasks and replies with the result code, the
 * merged cost/reward sync and the refreshed construction info. After checking guild visibility,
 * the player, the guild config, the function gate, guild membership, the task config, the
 * post-join wait time, the task state and the player's daily cap, it checks the guild's daily cap
 * under the guild lock. There are two payment modes: an empty cost list in the request selects the
 * task's configured one-click costs, and a non-empty list is validated against the task's item and
 * asset requirements. On success it marks the task done, consumes the costs, grants the rewards,
 * adds guild construction under a second guild lock and adds the player's contribution. The player
 * lock spans all of this.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.CostAsset;
import ClientServerCommon.GuildConfig;
import ClientServerCommon.ItemEx;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMemberMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerConstruct;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_CompleteConstructionTaskReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_CompleteConstructionTaskReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_CompleteConstructionTaskReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_CompleteConstructionTaskReq request = (GameProtocolsForClient.CG_CompleteConstructionTaskReq)(message.getProtoBufMessage());
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_CompleteConstructionTaskRes.Builder builder = GameProtocolsForClient.GC_CompleteConstructionTaskRes.newBuilder();
        Protocol protocol = new Protocol(197023);
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // This starting value is never overwritten on the success path, so it is the result sent
        // when no check fails.
        int result = 1245599;

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        int taskId = request.getTaskId();
        // These are the costs the client chose to pay. An empty list later switches to the task's
        // one-click costs from config.
        ArrayList<Cost> costs = Cost.generateCostListFromProtoBuf(request.getCostsList());

        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

        PlayerNode playerNode = null;
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            // Each break process skips the rest of the work but still runs the finally and sends
            // the reply.
            process:
            {
                if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
                {
                    result = 6488425;
                    break process;
                }
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    result = 3342751;
                    break process;
                }

                GuildConfig guildCfg = cd.get_GuildConfig();
                if (guildCfg == null)
                {
                    result = 4391327;
                    break process;
                }

                if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                {
                    result = 7537001;
                    break process;
                }

                Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                if (guild == null)
                {
                    result = 5439903;
                    break process;
                }
                GuildConfig.ConstructionTask taskCfg = guildCfg.GetConstructionTaskById(request.getTaskId());
                if (taskCfg == null)
                {
                    result = 4391327;
                    break process;
                }

                // The member record is needed for its join time. A missing member returns the same
                // code as having no guild.
                GuildMemberMgr.GuildMember member = guild.getGuildMemberMgr().getGuildMemberById(playerId);
                if (member == null)
                {
                    result = 5439903;
                    break process;
                }
                // The sum is compared with System.currentTimeMillis(), so the join time and the
                // wait are read as milliseconds. For example, a player who joined at T with a wait
                // of 3600000 is refused until T+3600000.
                long waitEndTime = member.getEnterGuildTime() + guildCfg.get_Construction().get_WaitTime();
                if (waitEndTime > System.currentTimeMillis())
                {
                    result = 6488479;
                    break process;
                }

                GuildPlayerConstruct construct = playerNode.getPlayerInfo().getGuildData().getGuildPlayerConstruct();
                // A task is found by its id together with its index, so several entries that share
                // one task id are told apart by the index.
                GuildPlayerConstruct.GuildPlayerConstructTask task = construct.getConstructTask(taskId, request.getTaskIndex());
                if (task == null)
                {
                    result = 7537055;
                    break process;
                }
                if (!task.isRunning())
                {
                    result = 8585631;
                    break process;
                }
                // The check is greater-or-equal, so with a daily maximum of 3 a player who has
                // already completed 3 tasks is refused.
                if (construct.getConstructCompletedCount() >= guildCfg.get_Construction().get_PlayerMaxCompletedTaskPerDay())
                {
                    result = 9634207;
                    break process;
                }

                // This locked section only refreshes and checks the guild's daily count. The
                // guild's construction is added later in a separate locked section, after the
                // player has paid.
                GuildMgr.lockGuild(guild);
                try
                {
                    // The per-day refresh runs before the comparison, so the count compared is the
                    // one left after refreshGuildConstructPerDay has been applied with guildCfg.
                    guild.refreshGuildConstructPerDay(guildCfg);
                    GuildConfig.GuildLevel guildLevel = GuildUtil.getGuildLevelConfig(cd, guild.getGuildLevel());
                    if (guild.getGuildAccomplishConstructCount() >= guildLevel.get_MaxConstructionCountPerDay())
                    {
                        result = 10682783;
                        break process;
                    }
                }
                finally
                {
                    GuildMgr.unlockGuild(guild);
                }

                // The player's construction data is refreshed before the costs are checked and
                // before the task is marked done at the end.
                GuildManager.commonRefreshPlayerConstruct(playerNode, guildCfg);
                if (costs.isEmpty())
                {
                    // With no client costs, every configured one-click cost is added to the list,
                    // and that list is then checked, consumed and echoed like client-supplied
                    // costs.
                    for (int i = 0; i < taskCfg.Get_OneClickCompletedCostsCount(); i++)
                    {
                        costs.add(Cost.fromClientServerCommon(taskCfg.Get_OneClickCompletedCostsByIndex(i), 1.0f, 1));
                    }

                    Cost notEnoughCost = new Cost();
                    // On a shortfall the missing cost goes into the reply and nothing is consumed.
                    if (false ==  CostAndRewardManager.checkCosts(playerNode, costs, cd, 21008, notEnoughCost)) //检查不通过
                    {
                        crsForClient.setNotEnoughCost(notEnoughCost);
                        builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                        result = 12779935;
                        break process;
                    }
                }
                else
                {
                    // The client-supplied costs must meet the task's ItemEx and CostAsset
                    // requirements. Either list stays empty when the task configures none, and on
                    // this path no not-enough-cost detail is returned.
                    List<ItemEx> itemExs = new ArrayList<>();
                    if(taskCfg.get_ItemEx() != null)
                         itemExs.add(taskCfg.get_ItemEx());
                    List<CostAsset> costAssets = new ArrayList<>();
                    if(taskCfg.get_CostAsset() != null)
                    {
                         costAssets.add(taskCfg.get_CostAsset());
                    }

                    boolean ret = CostAndRewardManager.isMeetCostRequirement(costs, itemExs, costAssets, cd, playerNode);
                    if(!ret)
                    {
                        result = 11731359;
                        break process;
                    }
                }


                // The task is marked done before payment, and both happen under the player lock.
                GuildManager.accomplishRefreshPlayerConstruct(playerNode, taskId, request.getTaskIndex(), guildCfg);
                CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
                // The sync is given the same list that is consumed on the next line, so the client
                // sees exactly what was charged.
                crsForCost.setCosts(costs);
                CostAndRewardManager.consumeCosts(playerNode, costs, cd, 21008, 0, 0);
                crsForClient.megerCostAndRewardAndSync(crsForCost);

                // All configured reward entries are merged and then granted in one addReward call.
                Reward reward = new Reward();
                for (int i = 0; i <  taskCfg.Get_RewardsCount(); i++)
                {
                    Reward tempReward = new Reward();
                    tempReward.fromClientServerCommon(taskCfg.Get_RewardsByIndex(i));
                    reward.megerReward(tempReward);
                }

                CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
                CostAndRewardManager.addReward(playerNode, reward, cd, 21008);
                crsGetReward.mergeReward(reward);
                crsForClient.megerCostAndRewardAndSync(crsGetReward);

                // The guild is locked again only to add this task's construction to the guild.
                GuildMgr.lockGuild(guild);
                try
                {
                    GuildManager.completeGuildConstruct(guild, taskCfg.get_GuildConstruct(), guildCfg, playerNode);
                }
                finally
                {
                    GuildMgr.unlockGuild(guild);
                }
                // The player's contribution is added outside the guild lock, under the player lock
                // alone.
                GuildManager.addGuildPlayerContribution(playerNode, taskCfg.get_PlayerContribution());

                // The construction info is built after both the player and the guild updates, so
                // the reply shows the state after completion.
                builder.setConstructionInfo(GuildUtil.genNetProtoBuilder_ConstructionInfo(guild, playerNode, cd));
                builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                playerNode.getPlayerInfo().getAssisantData().getGuildConstruction().notifyObservers();
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // Exactly one reply is sent per request, carrying either a failure code or the starting
        // value.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
