/*
 * Handles a client request to claim one pending delayed reward from the marvellous adventure
 * feature. While the player is locked it finds the stored entry whose event id and gain time match
 * the request and takes it off the player's list. It then builds a reward from that event's
 * configured delay rewards, saves the player's marvellous data and grants the reward. The reply
 * carries the grant's sync data and the entries still pending. The result code changes from its
 * starting value only when the player is not loaded or no entry matches.
 */
package com.jalrevex.corgi.server.gameserver.marvellous.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MarvellousAdventureConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols.DelayReward;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.CG_MarvellousPickDelayRewardReq;
import com.jalrevex.corgi.protocol.GameProtocolsForClient.GC_MarvellousPickDelayRewardRes;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.marvellous.data.MarvellousMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MarvellousPickDelayRewardReqHandler extends MessageHandler
{
    private static Logger logger = LoggerFactory.getLogger(CG_MarvellousPickDelayRewardReqHandler.class);
    
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message) 
    {
        CG_MarvellousPickDelayRewardReq request = (CG_MarvellousPickDelayRewardReq) message.getProtoBufMessage();
        // These are set before any work, so they are already in place if a later step throws.
        super.setExceptionCallbackForClient(request.getCallBack());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GC_MarvellousPickDelayRewardRes.Builder builder = GC_MarvellousPickDelayRewardRes.newBuilder();
        int playerId = sender.getClientUID().getPlayerID();
        // This starting value is kept only on the success path; the two failure branches below
        // overwrite it.
        int result = 1245453;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        
        int eventId = request.getEventId();
        long gainRewardTime = request.getGainRewardTime();
        
        logger.info("recv CG_MarvellousQueryReqHandler... playerId = {} ", playerId);       
        
        // This collects the sync data for the reply and is copied into the builder only after a
        // reward is granted.
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
        
        // The lookup, removal, save and grant run under one per-player lock. The finally block
        // frees the lock even if a step throws, and the reply is sent only after unlocking.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

            if (playerNode != null && playerNode.getPlayerInfo() != null) 
            {              
                List<DelayReward> delayRewardList = playerNode.getPlayerInfo().getMarvellous().getDelayRewards();
                DelayReward delayReward = null;
                Iterator<DelayReward> iterator = delayRewardList.iterator();
                // Only the first entry matching both the gain time and the event id is taken, and
                // the break stops the search. For example, with entries (event 5, time 100) and
                // (event 5, time 200), a request for 5/200 removes only the second entry, and an
                // exact duplicate would stay in the list.
                while(iterator.hasNext())
                {
                    // 根据eventid和gainRewardTime确保定位未领取奖励
                    DelayReward delayRewardTemp = iterator.next();
                    if (delayRewardTemp.getGainRewardTime() == gainRewardTime &&
                        delayRewardTemp.getEventId() == eventId)
                    {
                        delayReward = delayRewardTemp;
                        // Removing through the iterator takes the entry out mid-loop without the
                        // ConcurrentModificationException that a direct list removal raises on
                        // standard lists.
                        iterator.remove();
                        break;
                    }
                }
                if (null == delayReward)
                {
                    result = 4391181;
                }
                else 
                {
                    Object object = cd.get_MarvellousAdventureConfig().GetEventById(eventId);
                    Reward reward = new Reward();
                    // If the event id is unknown or not a RewardEvent, the reward stays empty. The
                    // entry is already removed, and the save and grant below still run.
                    if (null != object && object instanceof MarvellousAdventureConfig.RewardEvent)
                    {
                        MarvellousAdventureConfig.RewardEvent rewardEvent = (MarvellousAdventureConfig.RewardEvent) cd.get_MarvellousAdventureConfig().GetEventById(delayReward.getEventId());
                        // Every configured delay reward is folded into the one Reward object,
                        // which is granted once below.
                        for (int i = 0; i < rewardEvent.Get_DelayRewardsCount(); i++)
                        {
                            ClientServerCommon.Reward rewardCfg = rewardEvent.Get_DelayRewardsByIndex(i);
                            reward.megerReward(new Reward().fromClientServerCommon(rewardCfg));
                        }
                    }
                    // The save runs after the removal, so the stored data no longer holds the
                    // claimed entry.
                    MarvellousMgr.replaceToDB(playerNode);
                    CostAndRewardAndSync crsHere = new CostAndRewardAndSync();
                    crsHere.mergeReward(reward);
                    CostAndRewardManager.addReward(playerNode, reward, cd, 14003);
                    crsForClient.megerCostAndRewardAndSync(crsHere);
                    builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                    // The list is read after the removal, so the reply lists only the entries
                    // still pending.
                    builder.addAllDelayRewards(playerNode.getPlayerInfo().getMarvellous().getDelayRewards());
                    playerNode.getPlayerInfo().getAssisantData().getMarvellousAdventure().notifyObservers();
                }
            } 
            else
            {
                result = 2294029;
            }
        }
        finally 
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        
        builder.setResult(result);
        builder.setCallBack(request.getCallBack());      
        ServerDataGS.transmitter.sendToClient(sender, 196877, builder.build());
        
        return HandlerAction.TERMINAL;
    }
}
