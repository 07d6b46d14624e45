/*
 * Handles a client's claim of the weekly rank reward for the floor ranking. The sender's player is
 * locked, and then a chain of checks runs: the player node, whether the function is open, the
 * config, a non-zero week rank, and a week not yet claimed. Only when every check passes is the
 * rank tier's reward granted, recorded against the rank's week, and reported to the client. The
 * player is unlocked in the finally block. After that, one response carrying the request callback
 * and the result code is always sent, whichever branch ran.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MelaleucaFloorConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaFloorData;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.MelaleucaMgr;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.Rank;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.data.RankMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 领取奖励
 *
 */
public class CG_MelaleucaFloorGetRewardReqHandler extends MessageHandler
{
	private static Logger logger = LoggerFactory.getLogger(CG_MelaleucaFloorGetRewardReqHandler.class);

    public CG_MelaleucaFloorGetRewardReqHandler()
    {
    }

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        GameProtocolsForClient.CG_MelaleucaFloorGetRewardReq request = (GameProtocolsForClient.CG_MelaleucaFloorGetRewardReq) message.getProtoBufMessage();
        // The request's callback is registered for exceptions here and is also echoed in the
        // response, so the client can match the reply to its request.
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        // Collects only what the client is told it received; the reward field is set on the
        // builder only on the granting path, so failures send no reward.
        CostAndRewardAndSync crsToClient = new CostAndRewardAndSync();
        GameProtocolsForClient.GC_MelaleucaFloorGetRewardRes.Builder builder = GameProtocolsForClient.GC_MelaleucaFloorGetRewardRes.newBuilder();

        int playerId = sender.getClientUID().getPlayerID();
        // Each failure branch overwrites this starting value; the granting path never assigns
        // result, so the client gets this value only when the reward was granted.
        int result = 1245342;
        int thisWeek = RankMgr.getThisWeek();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_MelaleucaFloorGetRewardReq... playerId = {}", playerId);

        // The checks, the grant and the claim record all run while this player's lock is held; the
        // finally block releases it even if a step throws.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode != null && playerNode.getPlayerInfo() != null)
            {
        		MelaleucaFloorData data = playerNode.getPlayerInfo().getMelaleucaFloorData();
        		//判断功能是否开启
        		if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 43))
        		{
        			result = 4391058;		
        		}
        		else if (cd != null && cd.get_MelaleucaFloorConfig() != null)
        		{
        			MelaleucaFloorConfig config =  cd.get_MelaleucaFloorConfig();
        			Rank rank = RankMgr.getInstance().getRewardWeekRank(playerId, thisWeek);
        			// A player with no reward-week rank, or with zero week points, gets a failure
        			// code and nothing is granted.
        			if (rank == null || rank.getWeekPoint() == 0)
        			{
        				result = 4391070;
        			}
        			else
        			{
        				// Refuses a second claim: when the rank's week equals the week stored in
        				// the player's floor data as already rewarded, a separate result code is
        				// returned.
        				if(rank.getWeek() != data.getGetRewardWeek())
        				{
        					MelaleucaFloorConfig.RankReward rankReward = null;
        					// Takes the tier just before the first one whose From exceeds the
        					// player's rank. For example, with tiers From 1, 4 and 11 and week
        					// rank 5, index 2 is the first tier above 5, so index 1 (From 4) is
        					// chosen.
        					for (int i = 0; i < config.Get_RankRewardsCount(); i++)
        					{
        						MelaleucaFloorConfig.RankReward r = config.Get_RankRewardsByIndex(i);
        						if (r.get_From() > rank.getWeekRank())
        						{
        							rankReward = config.Get_RankRewardsByIndex(i-1);
        							break;
        						}
        					}
        					
        					// With no tiers the search loop never runs and rankReward stays null,
        					// so this case is tested before rankReward is used.
        					if (config.Get_RankRewardsCount() == 0)
        					{
        						result = 3342494;
        					}
        					else
        					{
        						// If no tier's From exceeds the rank, the last tier applies; with
        						// tiers From 1, 4 and 11, a rank of 20 gets the From 11 tier.
        						if (rankReward == null)
        							rankReward = config.Get_RankRewardsByIndex(config.Get_RankRewardsCount()-1);
        						
        						// All entries of the tier are merged into one Reward, so the
        						// player is granted once rather than once per entry.
        						Reward reward = new Reward();
        						
        						CostAndRewardAndSync crsForReward = new CostAndRewardAndSync();
        						for (int i = 0; i < rankReward.Get_RewardsCount(); i++)
        						{
        							Reward r = new Reward();
        							r.fromClientServerCommon(rankReward.Get_RewardsByIndex(i));
        							reward.megerReward(r);
        						}
        						
        						CostAndRewardManager.addReward(playerNode, reward, cd, 11100);
        						// The granted reward is copied into crsForReward and then merged
        						// into crsToClient, whose protobuf form becomes the response's
        						// reward.
        						crsForReward.mergeReward(reward);
        						crsToClient.megerCostAndRewardAndSync(crsForReward);
        						
        						// Given the player's floor data and the rank's week; the
        						// already-claimed check above compares that same week with
        						// data.getGetRewardWeek().
        						MelaleucaMgr.getPlayerWeekReward(playerId, data, rank.getWeek());
        						
        						playerNode.getPlayerInfo().getAssisantData().getMelaleucaReward().notifyObservers();
        						builder.setReward(crsToClient.toProtobuf());
        						builder.setIsGetWeekReward(true);
        					}
        				}
        				else
        				{
        					result = 5439646;
        				}
        			}
        		}
        		else
        		{
        			result = 3342494;
        		}	

            }
            else
            {
            	result = 2293918;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setCallback(request.getCallback());
        builder.setResult(result);
        // The response is built and sent after the lock has been released, on every path,
        // including failures.
        Protocol protocol = new Protocol(196766);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);

        return HandlerAction.TERMINAL;
    }
}
