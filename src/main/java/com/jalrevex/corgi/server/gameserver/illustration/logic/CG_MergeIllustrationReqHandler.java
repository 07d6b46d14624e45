/*
 * Handles a client request to merge an illustration card a given number of times and sends back
 * the result. Under the player lock it checks in turn that the player is loaded, the feature is
 * open, the illustration config and entry exist, and the count is positive and does not overflow.
 * It then builds the cost list, checks it, consumes it, and generates one avatar, equipment or
 * skill per merge. It records the card through IllustrationMgr, grants the reward and queues a
 * broadcast. Cost and reward changes collect in one CostAndRewardAndSync object that goes into the
 * response, which is sent after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.illustration.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.IllustrationConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.avatar.data.Avatar;
import com.jalrevex.corgi.server.gameserver.equipment.data.Equipment;
import com.jalrevex.corgi.server.gameserver.illustration.data.IllustrationMgr;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageBroadcaster;
import com.jalrevex.corgi.server.gameserver.skill.data.Skill;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.ItemType;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图鉴 事件处理
 */
public class CG_MergeIllustrationReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_MergeIllustrationReqHandler.class);
    
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol protocol)
    {
        logger.debug("recv CG_MergeIllustration, playerId = {}", sender.getClientUID().getPlayerID());
        
        GameProtocolsForClient.CG_MergeIllustrationReq request = (GameProtocolsForClient.CG_MergeIllustrationReq)protocol.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_MergeIllustrationRes.Builder builder = GameProtocolsForClient.GC_MergeIllustrationRes.newBuilder();
        
        builder.setCallback(request.getCallback());
        // Starting result code; it stays in place only when every check passes, since each failing
        // branch overwrites it.
        int result = 1245292;

        // Collects the shortfall, or the deducted costs and the granted reward, that the client
        // receives in the response.
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
        
        int playerId = sender.getClientUID().getPlayerID();

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        logger.info("recv CG_MergeIllustration, playerId = {}", playerId);
        int cardId = request.getIllustrationId();
        int count = request.getCount();
        
        PlayerNode playerNode = null;
        // The lock is taken before the try so that the finally block only unlocks a lock that was
        // actually acquired; all player reads and changes happen while it is held.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode != null && playerNode.getPlayerInfo() != null)
            {
                // The feature-open check comes before any config lookup, so a closed feature is
                // reported even when the card id is invalid.
                if (!FunctionOpenUtil.isFunctionOpen(cd , playerNode, 11))
                {
                    result = 5439596;
                }
                else
                {
                    IllustrationConfig illustrationConfig =  cd.get_IllustrationConfig();
                    if (illustrationConfig == null)
                    {
                        result = 6488172;
                    }
                    else
                    {
                        IllustrationConfig.Illustration illustrationCfg = illustrationConfig.GetIllustrationById(cardId);
                        if (illustrationCfg == null)
                        {
                            result = 3342444;
                        }
                        // 判断数量
                        else if (count < 1 || !costCountsFit(illustrationCfg, count))
                        {
                            // Count must be at least 1, which rejects zero and negative counts,
                            // and every scaled cost must fit in an int before any Cost is built.
                            result = 7536748;
                        }
                        else
                        {
                            // Each configured cost is multiplied by count; for example a cost of 3
                            // with count 5 becomes 15.
                            ArrayList<Cost> costs = new ArrayList<>();
                            
                            for (int i = 0; i < illustrationCfg.Get_CostCount(); i++)
                            {
                                Cost cost = new Cost();
                                cost.setId(illustrationCfg.Get_CostByIndex(i).get_id());
                                cost.setCount(illustrationCfg.Get_CostByIndex(i).get_count() * count);
                                costs.add(cost);
                            }
                            // The fragment cost is added after the configured costs, so one check
                            // covers both.
                            costs.add(new Cost(illustrationCfg.get_FragmentId(), illustrationCfg.get_FragmentCount() * count));
                            
                            Cost notEnoughCost = new Cost();
                            // The shortfall object is passed to the check and then returned to the
                            // client with the failure result; on this path nothing is consumed.
                            if (false == CostAndRewardManager.checkCosts(playerNode, costs, cd, 12300,notEnoughCost))
                            {
                                crsForClient.setNotEnoughCost(notEnoughCost);
                                builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                                result = 4391020;
                            }
                            else
                            {
                                CostAndRewardAndSync crsForCostRes = new CostAndRewardAndSync();

                                // 扣除消耗
                                CostAndRewardManager.consumeCosts(playerNode, costs, cd, 12300,
                                    0, 0);
                                // Deductions are recorded in their own sync object and merged into
                                // the response collector, so the client sees costs and rewards
                                // together.
                                crsForCostRes.setCosts(costs);
                                crsForClient.megerCostAndRewardAndSync(crsForCostRes);
                                
                                // 获取新的东西
                                Reward reward = new Reward();
                                // One object is generated per merge, so count 3 yields three
                                // separate avatars, equipments or skills; if the card id matches
                                // none of the three types, the reward stays empty.
                                if (ItemType.isAvatar(cardId)) // 英雄
                                {
                                    for (int i = 0; i < count; i++)
                                    {
                                        Avatar avatar = Avatar.genNewAvatar(cardId);
                                        reward.getAvatars().add(avatar);
                                    }
                                }
                                else if (ItemType.isEquipment(cardId)) // 装备
                                {
                                    for (int i = 0; i < count; i++)
                                    {
                                        Equipment equip = Equipment.genNewEquip(cardId);
                                        reward.getEquipments().add(equip);
                                    }
                                }
                                else if (ItemType.isSkill(cardId)) // 技能
                                {
                                    for (int i = 0; i < count; i++)
                                    {
                                        Skill skill = Skill.genNewSkill(cardId);
                                        reward.getSkills().add(skill);
                                    }
                                }
                                
                                // Called after the costs are consumed and before the reward is
                                // added, with the same config database and player node.
                                IllustrationMgr.addCardId(cd, cardId, playerNode);
                                
                                CostAndRewardAndSync crsForRewardRes = new CostAndRewardAndSync();
                                // 给奖励
                                CostAndRewardManager.addReward(playerNode, reward, cd, 12300);
                                crsForRewardRes.mergeReward(reward);
                                crsForClient.megerCostAndRewardAndSync(crsForRewardRes);
                                
                                // The response carries the merged costs and rewards only on
                                // success; the shortfall path sets it separately above.
                                builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                                
                                // The broadcast is prepared once per request with the MIX type,
                                // whatever the count.
                                FlowMessageBroadcaster.prepareBroadcastMsg(playerNode, cardId, FlowMessageBroadcaster.BroadcastType.MIX, 0);
                            }
                        }
                    }
                }
            }
            else
            {
                // Reached when the player node is not loaded or has no player info.
                result = 2293868;
            }
        }
        finally
        {
            // Releases the player lock even if a cost, reward or config call throws.
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        builder.setResult(result);
        // The response is sent outside the lock on every path that returns normally, carrying
        // whichever result code was set last.
        ServerDataGS.transmitter.sendToClient(sender, 196716, builder.build());
        
        return HandlerAction.TERMINAL;
    }
    
    /**
     * Returns whether every configured cost count and the fragment count, each multiplied by
     * count, fit in an int. The products use long arithmetic, so a cost of 1,000,000,000 with
     * count 3 gives 3,000,000,000, which exceeds Integer.MAX_VALUE (2,147,483,647), and the method
     * returns false. Negative products below Integer.MIN_VALUE are rejected the same way.
     */
    private static boolean costCountsFit(IllustrationConfig.Illustration illustrationCfg, int count)
    {
        for (int i = 0; i < illustrationCfg.Get_CostCount(); i++)
        {
            long total = (long)illustrationCfg.Get_CostByIndex(i).get_count() * count;
            if (total > Integer.MAX_VALUE || total < Integer.MIN_VALUE)
            {
                return false;
            }
        }
        long fragmentTotal = (long)illustrationCfg.get_FragmentCount() * count;
        return fragmentTotal <= Integer.MAX_VALUE && fragmentTotal >= Integer.MIN_VALUE;
    }
    
}
