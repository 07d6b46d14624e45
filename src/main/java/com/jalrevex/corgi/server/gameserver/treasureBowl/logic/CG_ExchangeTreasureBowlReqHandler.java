/*
 * Handles a client request to exchange at the treasure bowl. Under the player's lock it checks the
 * player, the function unlock and the config, refreshes the player's stage state to now, charges
 * the current stage's costs, grants its reward and advances the stage. The reply carries a result
 * code, the cost and reward sync, the new end time, and the next stage's costs followed by its
 * reward; it is sent after the lock is released. Progress is saved only when an exchange went
 * through.
 */
package com.jalrevex.corgi.server.gameserver.treasureBowl.logic;

import ClientServerCommon.ActivityConfig;
import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.TreasureBowlConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.treasureBowl.data.TreasureBowlData;
import com.jalrevex.corgi.server.gameserver.treasureBowl.data.TreasureBowlMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_ExchangeTreasureBowlReqHandler extends MessageHandler {

    private static final Logger logger = LoggerFactory.getLogger(CG_ExchangeTreasureBowlReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message) {

        logger.info("recv CG_ExchangeTreasureBowlReq, playerId = {}",  sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_ExchangeTreasureBowlReq request = (GameProtocolsForClient.CG_ExchangeTreasureBowlReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_ExchangeTreasureBowlRes.Builder builder = GameProtocolsForClient.GC_ExchangeTreasureBowlRes.newBuilder();
        Protocol protocol = new Protocol(196778);
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        // This initial code is what gets sent when every check passes and the exchange is made;
        // each failure branch overwrites it.
        int result = 1245354;
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

        // The player's lock covers every read and write of player state here and is released in
        // finally even if a step throws.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

            if (playerNode == null || playerNode.getPlayerInfo() == null) {
                logger.warn("get player failed");
                result = 2293930;
            } else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 41)) {
                result = 13828266;
            } else {
                TreasureBowlConfig treasureBowlConfig = cd.get_TreasureBowlConfig();
                ActivityConfig actConfig = cd.get_ActivityConfig();

                if (null == treasureBowlConfig) {
                    result = 3342506;
                } else {
                    TreasureBowlData treasureBowlData = playerNode.getPlayerInfo().getTreasureBowlData();
                    if (treasureBowlData.isOver()) {
                        result = 14876842;
                    } else {
                        long nowTime = System.currentTimeMillis();
                        // Refreshing before charging makes costs and reward come from the stage
                        // that is live at nowTime. The refresh can also end the chain, hence the
                        // second isOver check.
                        treasureBowlData.refreshToCurrentRealTeasureBowlData(nowTime, treasureBowlConfig, actConfig);
                        if (treasureBowlData.isOver()) {
                            result = 14876842;
                        } else {

                        // Costs are rebuilt from the current stage's config entries, one Cost per
                        // id and count pair.
                        ArrayList<Cost> costs = new ArrayList<Cost>();
                        for (int i = 0; i < treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).Get_CostsCount(); i++) {
                            costs.add(new Cost(treasureBowlConfig.GetOneTreasureById( treasureBowlData.getIndex()).Get_CostsByIndex(i).get_id(), treasureBowlConfig.GetOneTreasureById( treasureBowlData.getIndex()).Get_CostsByIndex(i).get_count()));
                        }
                        Cost notEnoughCost = new Cost();
                        // On a shortfall nothing is consumed, and the missing cost is sent back in
                        // the sync block.
                        if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 13000, notEnoughCost)) {
                            crsForClient.setNotEnoughCost(notEnoughCost);
                            builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                            result = 5439658;
                        } else {
                            // Costs are consumed and the reward granted from the stage read before
                            // exchangeTreasureBowl changes the index.
                            CostAndRewardManager.consumeCosts(playerNode, costs, cd, 13000, 0, 0);
                            CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
                            crsForCost.setCosts(costs);

                            crsForClient.megerCostAndRewardAndSync(crsForCost);

                            Reward reward = new Reward();
                            // The reward config's id and count are copied into a new config
                            // object, then converted into a Reward for granting and for the client
                            // sync.
                            ClientServerCommon.Reward rewardCfg = new ClientServerCommon.Reward();
                            rewardCfg.set_id(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).get_Reward().get_id());
                            rewardCfg.set_count(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).get_Reward().get_count());
                            reward.fromClientServerCommon(rewardCfg);
                            CostAndRewardManager.addReward(playerNode, reward, cd, 13000);
                            crsForClient.setRewardForWrite(reward);
                            builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

                            // The stage advances only after payment, using the same nowTime as the
                            // refresh so the window check sees one instant.
                            treasureBowlData.exchangeTreasureBowl(nowTime, treasureBowlConfig);
                            builder.setEndTime(treasureBowlData.getEndTime());
                            // When the chain continues, the reply lists the new stage's costs and
                            // then its reward as a final Cost entry, the same layout as the query
                            // reply.
                            if (!treasureBowlData.isOver()) {
                                for (int i = 0; i < treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).Get_CostsCount(); i++) {
                                    Cost cost = new Cost();
                                    cost.setId(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).Get_CostsByIndex(i).get_id());
                                    cost.setCount(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).Get_CostsByIndex(i).get_count());
                                    builder.addCosts(cost.toProtobuf());
                                }
                                Cost cost = new Cost();
                                cost.setId(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).get_Reward().get_id());
                                cost.setCount(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).get_Reward().get_count());

                                builder.addCosts(cost.toProtobuf());
                            }

                            // The data is saved on every successful exchange, without consulting
                            // needRefreshDB.
                            TreasureBowlMgr.updateTreasureBowl(playerId, treasureBowlData);
                        }
                        }
                    }
                }
            }
        } finally {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // Each path that returns sends exactly one reply and ends handling with TERMINAL.
        builder.setResult(result);

        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return MessageHandler.HandlerAction.TERMINAL;
    }

}
