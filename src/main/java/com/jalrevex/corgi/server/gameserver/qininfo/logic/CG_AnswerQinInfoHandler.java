/*
 * Handles a client's answer to the current quiz question, all under the per-player lock. It checks
 * that the feature is open, that the config and the question exist, that the answered id matches
 * the player's assigned question, and that the streak cap isn't reached; only then does it charge
 * the answer cost. A right answer grants the question's rewards and extends the right-answer
 * streak, and a wrong one resets that streak. Either way the answer count grows, a new question id
 * is drawn, the state is saved and observers are notified. The reply is built and sent only after
 * the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.qininfo.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.QinInfoConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoData;
import com.jalrevex.corgi.server.gameserver.qininfo.data.QinInfoMgr;
import com.jalrevex.corgi.server.gameserver.qininfo.util.QinInfoUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class
    CG_AnswerQinInfoHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_AnswerQinInfoHandler.class);

    /**
     * Always sends one GC_AnswerQinInfoRes and returns TERMINAL, whichever branch sets the result.
     */
    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_AnswerQinInfoReq, playerId = {}", sender.getClientUID()
            .getPlayerID());
        GameProtocolsForClient.CG_AnswerQinInfoReq request =
            (GameProtocolsForClient.CG_AnswerQinInfoReq) message.getProtoBufMessage();

        // Hands the request callback and transmitter to the base handler before any work, so they
        // are in place if a later step throws.
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_AnswerQinInfoRes.Builder builder =
            GameProtocolsForClient.GC_AnswerQinInfoRes.newBuilder();
        // Collects every cost and reward applied in this request and is serialized into the reply
        // on every outcome. On rejection it stays empty, except in the cost failure case, where it
        // holds only the not-enough cost.
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
        Protocol protocol = new Protocol(196846);

        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // Starts at the value kept when every check passes; each rejected branch overwrites it
        // with its own code.
        int result = 1245422;
        // The config is looked up per player and outside the lock, since it is only read.
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        int questionId = request.getQuestionId();
        int answerEnum = request.getAnswerEnum();
        PlayerNode playerNode = null;

        // Every read and write of player state happens between lockPlayer and the unlock in
        // finally, so the lock is released even if a step throws.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            // A missing player node or player info skips every check and falls to the else
            // branch's code.
            if (playerNode != null && playerNode.getPlayerInfo() != null)
            {
                // The feature gate comes first, so a closed feature reports its own code even when
                // the question id is also bad.
                if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode,
                    52))
                {
                    result = 4391148;
                }
                else
                {
                    QinInfoConfig qinInfoCfg = cd.get_QinInfoConfig();
                    if (qinInfoCfg == null)
                    {
                        result = 4391150;
                    }
                    else
                    {
                        //如果问题id不存在，则直接结束流程
                        QinInfoConfig.Question questionCfg =
                            qinInfoCfg.GetQuestionById(questionId);
                        // An unknown question id returns the same code as a missing QinInfoConfig.
                        if (questionCfg == null)
                        {
                            result = 4391150;
                        }
                        else
                        {
                            // Refreshes before QinInfoData is read, so the id match and cap check
                            // below see the state as refreshQinInfo leaves it.
                            QinInfoUtil.refreshQinInfo(playerNode);
                            QinInfoData qinInfoData =
                                playerNode.getPlayerInfo().getQinInfoData();
                            // Only the currently assigned question may be answered. If the client
                            // answers id 7 while the server has already moved on to 9, the request
                            // is rejected before any cost is checked.
                            if (qinInfoData.getQuestionId() != questionId)
                            {
                                result = 5439726;
                            }
                            else if (qinInfoData.alreadyMaxContinueAnswerCount(qinInfoCfg))
                            {
                                result = 6488302;
                            }
                            else
                            {
                                // Builds one Cost per configured answer cost entry. notEnoughCost
                                // is passed to checkCosts and forwarded to the client on failure,
                                // so the reply can show which cost was short.
                                ArrayList<Cost> costs = new ArrayList<Cost>();
                                Cost notEnoughCost = new Cost();

                                for (int i = 0; i < qinInfoCfg.Get_AnswerCostCount(); i++)
                                {
                                    int costItemId =
                                        qinInfoCfg.Get_AnswerCostByIndex(i).get_id();
                                    int costItemCount =
                                        qinInfoCfg.Get_AnswerCostByIndex(i).get_count();
                                    Cost cost = new Cost(costItemId, costItemCount);
                                    costs.add(cost);
                                }
                                // 可以消耗
                                if (!CostAndRewardManager.checkCosts(playerNode, costs, cd,
                                    13700, notEnoughCost))
                                {
                                    crsForClient.setNotEnoughCost(notEnoughCost);
                                    builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                                    result = 7536878;
                                }
                                else
                                {

                                    // The costs are merged into the client sync so the reply shows
                                    // what was charged alongside any reward.
                                    CostAndRewardAndSync crsForCost =
                                        new CostAndRewardAndSync();
                                    crsForCost.setCosts(costs);
                                    crsForClient.megerCostAndRewardAndSync(crsForCost);

                                    // 消耗
                                    CostAndRewardManager.consumeCosts(playerNode, costs, cd,
                                        13700, 0, 0);
                                    // 答对有奖励
                                    boolean rightFalse =
                                        answerEnum == questionCfg.get_RightAnswer();
                                    if (rightFalse)
                                    {
                                        // The question's reward entries are merged into one
                                        // Reward, so the grant and the reply each happen once for
                                        // the whole set.
                                        Reward reward = new Reward();
                                        for (int i = 0; i < questionCfg.Get_RewardsCount(); i++)
                                        {
                                            reward.megerReward(new Reward().fromClientServerCommon(questionCfg
                                                .Get_RewardsByIndex(i)));
                                        }
                                        // 增加奖励
                                        CostAndRewardAndSync crsForReward =
                                            new CostAndRewardAndSync();
                                        CostAndRewardManager.addReward(playerNode, reward, cd,
                                            13700);
                                        crsForReward.mergeReward(reward);
                                        crsForClient
                                            .megerCostAndRewardAndSync(crsForReward);
                                        // The right-answer streak only grows on a right answer. A
                                        // wrong answer sets it to 0 but still counts toward the
                                        // answer total below.
                                        qinInfoData.addContinueRightCount(qinInfoCfg);
                                    }
                                    else
                                    {
                                        qinInfoData.setContinueRightCount(0);
                                    }
                                    // Runs for both right and wrong answers; the newly drawn
                                    // question id is the one the next answer request must match.
                                    qinInfoData.addContinueAnswerCount(qinInfoCfg);
                                    qinInfoData.genQuestionId(qinInfoCfg);

                                    // Saves after every counter change, so the stored state
                                    // includes the new counts and question id.
                                    QinInfoMgr.updateQinInfo(playerNode);
                                    // 通知
                                    playerNode.getPlayerInfo().getAssisantData()
                                        .getQinInfo().notifyObservers();
                                    // The timer data is refreshed with the player info's answer
                                    // count after the update.
                                    playerNode.getPlayerInfo().getAssisantData()
                                        .getTimerData()
                                        .refreshQinInfo(playerNode.getPlayerInfo().getQinInfoAnswerCount());

                                    // The reply's QinInfo is set only on this success path, with
                                    // the updated answer count and the new question id.
                                    CommonProtocols.QinInfo.Builder qinInfoBuilder =
                                        CommonProtocols.QinInfo.newBuilder();
                                    qinInfoBuilder.setContinueAnswerCount(qinInfoData
                                        .getContinueAnswerCount());
                                    qinInfoBuilder.setQuestionId(qinInfoData.getQuestionId());
                                    builder.setQinInfo(qinInfoBuilder.build());
                                    builder.setRightFalse(rightFalse);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                result = 3342574;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // Result and sync are set outside the lock for every outcome. On a cost failure this
        // replaces the sync set earlier with the same content.
        builder.setResult(result);
        builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
