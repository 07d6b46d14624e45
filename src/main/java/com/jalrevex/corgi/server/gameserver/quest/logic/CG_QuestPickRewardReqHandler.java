package com.jalrevex.corgi.server.gameserver.quest.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QuestConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.quest.data.Quest;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestData;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestManager;
import com.jalrevex.corgi.server.gameserver.quest.util.QuestUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QuestPickRewardReqHandler extends MessageHandler
{

    private static final Logger logger = LoggerFactory.getLogger(CG_QuestPickRewardReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_PickQuestRewardReq, playerId = {}", sender.getClientUID().getPlayerID());

        // 命令解析
        GameProtocolsForClient.CG_PickQuestRewardReq request = (GameProtocolsForClient.CG_PickQuestRewardReq)message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        //设置builder
        GameProtocolsForClient.GC_PickQuestRewardRes.Builder builder = GameProtocolsForClient.GC_PickQuestRewardRes.newBuilder();
        Protocol protocol = new Protocol(196814);
        builder.setCallback(request.getCallback());

        int playerId =  sender.getClientUID().getPlayerID();
        // This is the default code, kept only when the reward is granted, because each failing
        // branch overwrites it.
        int result = 1245390;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        // Collects what is sent back to the client. It is created outside the lock so it can be
        // serialized into the reply whether or not a reward was granted.
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

        int questId = request.getQuestId();

        PlayerNode playerNode = null;
        ServerDataGS.playerManager.lockPlayer(playerId);

        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null)
            {
                result = 2293966;
            }
            else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 49)) 
            {
                result = 1245388;
            }
            else
            {
                QuestConfig questCfg = cd.get_QuestConfig();
                if (questCfg == null)
                {
                    result = 5439694;
                }
                else
                {
                    QuestConfig.Quest questConfig = questCfg.GetQuestById(questId);
                    // A quest with no configured rewards is rejected with the same code as a
                    // missing quest config.
                    if (questConfig == null || questConfig.get_rewards().get_Count() == 0)
                    {
                        result = 5439694;
                    }
                    else
                    {
                        QuestData questData = playerNode.getPlayerInfo().getQuestData();

                        HashSet<Integer> changedQuestList = new HashSet<Integer>();

                        // Refreshing before reading the quest makes the phase and step checks see
                        // current state. Ids this call marks as changed stay in the set and are
                        // reported only if the claim succeeds.
                        QuestManager.refreshQuest(changedQuestList, playerNode, questCfg);
                        
                        Quest quest = questData.getQuest(questId);
                        if (quest == null) 
                        {
                            result = 3342542;
                        }
                        else 
                        {
                            // The phase check and the step check fail with the same code, so the
                            // client cannot tell them apart.
                            if (quest.getPhase() != 3)
                            {
                                result = 4391118;
                            }
                            else if (quest.getDoneCount() < questConfig.get_totalStepCount()) 
                            {
                                // 这里再检查一下步数
                                result = 4391118;
                            }
                            else 
                            {                
                                // All configured reward entries are merged into one Reward, so the
                                // player is granted them in a single addReward call.
                                Reward reward = new Reward();

                                int size = questConfig.Get_rewardsCount();
                                for (int i = 0; i < size; ++i)
                                {
                                    reward.megerReward(new Reward().fromClientServerCommon(questConfig.Get_rewardsByIndex(i)));
                                }
                                
                                CostAndRewardAndSync crsForReward = new CostAndRewardAndSync();
                                // The reward is applied to the player before it is merged into the
                                // sync object, and 13100 is passed through to the cost-and-reward
                                // manager.
                                CostAndRewardManager.addReward(playerNode, reward, cd, 13100);
                                
                                crsForReward.mergeReward(reward);
                                crsForClient.megerCostAndRewardAndSync(crsForReward);
                                
                                // Type 3 quests can be claimed again and again, each claim
                                // consuming totalStepCount steps. With done 7 and total 3, 4 is
                                // left, which is still at least 3, so the quest stays in phase 3.
                                // With done 5, 2 is left and it drops to phase 2. Other types move
                                // to phase 4.
                                if (questConfig.get_type() == 3) 
                                {
                                    // 该类型任务扣除已领取的步数
                                    quest.setDoneCount(quest.getDoneCount() - questConfig.get_totalStepCount());
                                    if (quest.getDoneCount() >= questConfig.get_totalStepCount()) 
                                    {
                                        QuestManager.updateQuestPhase(questId, playerNode, 3);
                                    }
                                    else 
                                    {
                                        QuestManager.updateQuestPhase(questId, playerNode, 2);
                                    }
                                    
                                }
                                else 
                                {
                                    QuestManager.updateQuestPhase(questId, playerNode, 4);
                                }

                                // The claimed quest is added explicitly so it is reported even if
                                // the second refresh does not mark it.
                                changedQuestList.add(quest.getQuestId());
                                
                                // The second refresh runs after the phase change and may add more
                                // ids to the set; each id is then looked up in questData and
                                // serialized.
                                QuestManager.refreshQuest(changedQuestList, playerNode, questCfg);
                                if (changedQuestList != null && changedQuestList.size() > 0)
                                {
                                    for (int id : changedQuestList)
                                    {
                                        Quest oneQuest = questData.getQuest(id);
                                        builder.addChangedQuests(oneQuest.toProtoBuf());

                                    }
                                }
                                
                                // The quick summary is built after the changes so it reflects the
                                // claimed reward.
                                builder.setQuestQuick(QuestUtil.genQuestQuickPro(playerNode, cd));
                                
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }
        
        builder.setResult(result);
        builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
