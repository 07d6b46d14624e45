/*
 * Handles a client's request to claim one month-card reward and answers with a
 * GC_MonthCardPickRewardRes that carries a result code. While the player is locked, it checks the
 * player node, the feature gate, the card config, the player's entry for the card and the reward
 * type. It then asks MonthCardManager.isCouldPickReward which reward kind can be claimed. On
 * success it records the pick with pickRewardAndUpdate, builds fixed and random rewards from the
 * card config's reward sets, grants them and re-sends every card's state. The lock is released in
 * finally before the response goes out.
 */
package com.jalrevex.corgi.server.gameserver.monthcard.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MonthCardConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.monthcard.data.MonthCardManager;
import com.jalrevex.corgi.server.gameserver.monthcard.data.OneMonthCardInfo;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MonthCardPickRewardReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_MonthCardPickRewardReqHandler.class);

    /**
     * Returns TERMINAL after sending the response. The whole check-and-grant sequence runs between
     * lockPlayer and unlockPlayer for this player id.
     */
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {   
        logger.info("recv CG_MonthCardPickRewardReq, playerId = {}", sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_MonthCardPickRewardReq request = (GameProtocolsForClient.CG_MonthCardPickRewardReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_MonthCardPickRewardRes.Builder builder = GameProtocolsForClient.GC_MonthCardPickRewardRes.newBuilder();
        int playerId = sender.getClientUID().getPlayerID();
        int cardId = request.getMonthCardId();
        int rewardType = request.getRewardType();
        // The success path never reassigns result, so this initial code is what the client
        // receives when the reward is granted. Each failed check overwrites it before leaving the
        // block.
        int result = 1245394;

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId); 
        // The eligibility checks and pickRewardAndUpdate share this one timestamp, so they judge
        // the same instant. The card-state loop further down reads the clock again.
        long timeMs = System.currentTimeMillis();

        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
        ServerDataGS.playerManager.lockPlayer(playerId);
        // leaving this block early still sends the response with the error result
        handle:
        try
        {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if(null == playerNode || null == playerNode.getPlayerInfo())
            {
                result = 3342546;
                break handle;
            }
            
            // 检测功能开启
            if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 44))
            {
                result = 2293970;
                break handle;
            }
            
            MonthCardConfig.MonthCard cardCfg = cd.get_MonthCardConfig().GetMonthCardById(cardId);
            if(null == cardCfg)
            {
                result = 6488274;
                break handle;
            }
            
            // If the player has no entry for this card id, the request is rejected before the
            // reward type is examined.
            OneMonthCardInfo cardInfo = playerNode.getPlayerInfo().getMonthCardInfo().getMonthCardInfos().get(cardId);
            if(null == cardInfo)
            {
                result = 7536850;
                break handle;
            }
            
            // reward types: 1 fix time, 2 buy, 3 basic daily, 4 free daily
            if(1 != rewardType && 2 != rewardType && 3 != rewardType && 4 != rewardType)
            {
                result = 5439698;
                break handle;
            }
            
            // The code treats a return of 0 as not claimable for the requested type. Any nonzero
            // value is reused below as the reward kind that selects the config reward set and is
            // sent back as the response's reward type.
            int couldPickRewardResult = MonthCardManager.isCouldPickReward(request.getRewardType(), cardInfo, cd, timeMs);
            if(1 == rewardType && 0 == couldPickRewardResult)
            {
                result = 8585426;
                break handle;
            }
            if(2 == rewardType && 0 == couldPickRewardResult)
            {
                result = 10682578;
                break handle;
            }
            
            if(3 == rewardType)
            {
                // A daily claim (type 3) is refused while querying type 1 returns 1. The
                // fixed-time reward therefore has to be taken before the basic daily one.
                int tempResult = MonthCardManager.isCouldPickReward(1, cardInfo, cd, timeMs);
                if(1 == tempResult)
                {
                    result = 9634002;
                    break handle;
                }
                if(0 == couldPickRewardResult)
                {
                    result = 12779730;
                    break handle;
                }
            }
            
            if(4 == rewardType && 0 == couldPickRewardResult)
            {
                result = 13828306;
                break handle;
            }
            
            // pickReward and save
            MonthCardManager.pickRewardAndUpdate(cd, playerNode, cardInfo, timeMs, couldPickRewardResult);

            // send reward (fix and random)
            Reward rewardAll = new Reward();
            Reward fixReward = new Reward();
            Reward randomReward =  new Reward();

            // The nonzero result picks the reward block: 1 uses the ten reward, 2 the buy reward
            // and 3 the daily reward. Any other value leaves both rewards empty. Within a block, a
            // reward set id of 0 skips that part.
            if(1 == couldPickRewardResult)
            {
                if(0 != cardCfg.get_tenRewardAndIcon().get_fixTimeRewardSetId())
                {
                    fixReward.megerReward(RewardGen.getRewardFromRewardSetId(cardCfg.get_tenRewardAndIcon().get_fixTimeRewardSetId(), cd));
                }
                if(0 != cardCfg.get_tenRewardAndIcon().get_randomRewardSetId())
                {
                    randomReward.megerReward(RewardGen.getRewardFromRewardSetId(cardCfg.get_tenRewardAndIcon().get_randomRewardSetId(), cd));
                }
            }
            
            if(2 == couldPickRewardResult)
            {
                if(0 != cardCfg.get_buyRewardAndIcon().get_fixTimeRewardSetId())
                {
                    fixReward.megerReward(RewardGen.getRewardFromRewardSetId(cardCfg.get_buyRewardAndIcon().get_fixTimeRewardSetId(), cd));
                }
                if(0 != cardCfg.get_buyRewardAndIcon().get_randomRewardSetId())
                {
                    randomReward.megerReward(RewardGen.getRewardFromRewardSetId(cardCfg.get_buyRewardAndIcon().get_randomRewardSetId(), cd));
                }
            }
            
            if(3 == couldPickRewardResult)
            {
                if(0 != cardCfg.get_dailyRewardAndIcon().get_fixTimeRewardSetId())
                {
                    fixReward.megerReward(RewardGen.getRewardFromRewardSetId(cardCfg.get_dailyRewardAndIcon().get_fixTimeRewardSetId(), cd));
                }
                if(0 != cardCfg.get_dailyRewardAndIcon().get_randomRewardSetId())
                {
                    randomReward.megerReward(RewardGen.getRewardFromRewardSetId(cardCfg.get_dailyRewardAndIcon().get_randomRewardSetId(), cd));
                }
            }
            
            // Fixed and random parts go to the client separately, and both are merged into
            // rewardAll for the actual grant.
            builder.setFixReward(fixReward.toProtobuf());
            builder.setRandomReward(randomReward.toProtobuf());
            builder.setRewardType(couldPickRewardResult);
            rewardAll.megerReward(fixReward);
            rewardAll.megerReward(randomReward);
            
            {
                // crsHere collects the granted reward and is then merged into crsForClient, which
                // becomes the response's cost-and-reward sync block.
                CostAndRewardAndSync crsHere = new CostAndRewardAndSync();
                
                crsHere.mergeReward(rewardAll);
                
                CostAndRewardManager.addReward(playerNode, rewardAll, cd, 13301);
                
                crsForClient.megerCostAndRewardAndSync(crsHere);
            }
            
            builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
            
            // Every card the player holds is re-sent, not just the claimed one, so the client
            // receives the post-claim state of all cards.
            for (Map.Entry<Integer, OneMonthCardInfo> entry : playerNode.getPlayerInfo().getMonthCardInfo().getMonthCardInfos().entrySet())
            {   
                boolean isCouldPickDailyReward = ((!MonthCardManager.isTheSameDay(entry.getValue().getLastPickTime(), System.currentTimeMillis(), cd) ? true : false));
                
                OneMonthCardInfo oneMonthCardInfo = entry.getValue();
                // A card shows its daily reward as claimable only if its last pick was not on the
                // same day as now, according to isTheSameDay. It also needs at least one free
                // count or remaining date left. For example, 0 free counts and 0 remaining dates
                // gives 0 + 0 < 1, so the card shows false.
                isCouldPickDailyReward = isCouldPickDailyReward && (oneMonthCardInfo.getRemainFreeCounts(cd) + oneMonthCardInfo.getRemainDates() >= 1);
                
                builder.addInfo(entry.getValue().toProtoBuf(isCouldPickDailyReward, cd));
            }
            
            playerNode.getPlayerInfo().getAssisantData().getMonthCard().notifyObservers();
            
        }
        finally
        {
            // Unlocking in finally releases the player both when a check breaks out early and when
            // a call throws.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        
        // On an early exit, the response carries only the callback and the error result, with no
        // reward or card fields set.
        builder.setCallback(request.getCallback());
        builder.setResult(result);
        ServerDataGS.transmitter.sendToClient(sender, 196818, builder.build());
        
        return HandlerAction.TERMINAL;
    }
}
