/*
 * Pays the bonus for finishing a full answering streak, under the per-player lock. Once the
 * feature is open and the answer count has reached the configured cap, it resolves a fixed and a
 * random reward set, grants both, resets the answer count to 0, draws a new question id and saves.
 * The reply carries both rewards separately, the merged sync and the new quiz state. Resetting the
 * count is what lets CG_AnswerQinInfoHandler accept answers again.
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
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;
import com.jalrevex.gamedata.player.costandreward.RewardGen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_GetQinInfoContinueRewardReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory
        .getLogger(CG_GetQinInfoContinueRewardReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_GetQinInfoContinueRewardReq, playerId = {}",
            sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_GetQinInfoContinueRewardReq request =
            (GameProtocolsForClient.CG_GetQinInfoContinueRewardReq) message.getProtoBufMessage();

        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_GetQinInfoContinueRewardRes.Builder builder =
            GameProtocolsForClient.GC_GetQinInfoContinueRewardRes.newBuilder();
        // Stays empty unless the reward is paid, yet it is always serialized into the reply.
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
        Protocol protocol = new Protocol(196848);

        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // Starts at the value kept when every check passes; each rejected branch overwrites it
        // with its own code.
        int result = 1245424;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        PlayerNode playerNode = null;

        // Player state is only read and changed while the lock is held; finally releases it even
        // if a step throws.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode != null && playerNode.getPlayerInfo() != null)
            {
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
                        result = 4391152;
                    }
                    else
                    {
                        // Refreshes before the cap check, so the check sees the state as
                        // refreshQinInfo leaves it.
                        QinInfoUtil.refreshQinInfo(playerNode);
                        QinInfoData qinInfoData = playerNode.getPlayerInfo().getQinInfoData();
                        // The reward can only be claimed at the cap. Any count below it is
                        // rejected, and nothing is granted or changed.
                        if (!qinInfoData.alreadyMaxContinueAnswerCount(qinInfoCfg))
                        {
                            result = 5439728;
                        }
                        else
                        {
                            // Each reward set id is turned into a Reward by RewardGen. Merging
                            // into separate Reward objects keeps the fixed and random parts apart,
                            // because the reply reports them separately.
                            Reward fixReward = new Reward();
                            fixReward.megerReward(RewardGen.getRewardFromRewardSetId(qinInfoCfg
                                .get_ContinueRewards().get_FixRewardSetId(), cd));
                            Reward randomReward = new Reward();
                            randomReward.megerReward(RewardGen.getRewardFromRewardSetId(qinInfoCfg
                                .get_ContinueRewards().get_RandomRewardSetId(), cd));
                            CostAndRewardAndSync crsForReward = new CostAndRewardAndSync();
                            // Both rewards are granted under the same reason code. They are then
                            // merged into one sync so the client sees the combined change.
                            CostAndRewardManager.addReward(playerNode, fixReward, cd,
                                13701);
                            CostAndRewardManager.addReward(playerNode, randomReward, cd,
                                13701);
                            crsForReward.mergeReward(fixReward);
                            crsForReward.mergeReward(randomReward);
                            crsForClient.megerCostAndRewardAndSync(crsForReward);
                            // Only the answer count is reset; the right-answer streak is left as
                            // it is. A count of 0 takes the player off the cap for both this
                            // handler and the answer handler.
                            qinInfoData.setContinueAnswerCount(0);
                            // A new question id is drawn and saved in the same locked step, so the
                            // stored row matches the reply.
                            qinInfoData.genQuestionId(qinInfoCfg);
                            QinInfoMgr.updateQinInfo(playerNode);
                            builder.setFixReward(fixReward.toProtobuf());
                            builder.setRandomReward(randomReward.toProtobuf());
                            // Observers are notified after the save, so they see the reset count
                            // and the new question.
                            playerNode.getPlayerInfo().getAssisantData().getQinInfo()
                                .notifyObservers();
                            CommonProtocols.QinInfo.Builder qinInfoBuilder = CommonProtocols.QinInfo.newBuilder();
                            qinInfoBuilder.setContinueAnswerCount(qinInfoData
                                .getContinueAnswerCount());
                            qinInfoBuilder.setQuestionId(qinInfoData.getQuestionId());
                            builder.setQinInfo(qinInfoBuilder.build());
                        }
                    }
                }
            }
            else
            {
                result = 3342576;
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // Result and sync are set after the lock is released, for every outcome.
        builder.setResult(result);
        builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
