/*
 * Answers a client query for the player's treasure bowl state. Under the player's lock it checks
 * the player, the function unlock and the config, refreshes the stage state to the current time,
 * and replies with the stage's end time, its costs and, as a last entry, its reward. The refreshed
 * state is saved only when needRefreshDB reports it, so a query can also commit stage roll-overs
 * that happened between requests.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryTreasureBowlReqHandler extends MessageHandler {

    private static final Logger logger = LoggerFactory.getLogger(CG_QueryTreasureBowlReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message) {

        logger.info("recv CG_QueryTreasureBowlReq, playerId = {}",  sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_QueryTreasureBowlReq request = (GameProtocolsForClient.CG_QueryTreasureBowlReq) message.getProtoBufMessage();
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_QueryTreasureBowlRes.Builder builder = GameProtocolsForClient.GC_QueryTreasureBowlRes.newBuilder();
        Protocol protocol = new Protocol(196776);
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

        // This code stays as the one sent when the state is reported; failure branches replace it.
        int result = 1245352;
        // The lock is held across the refresh and the save so that no exchange changes the data in
        // between; it is released in finally.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try {
            PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
            if (playerNode == null || playerNode.getPlayerInfo() == null) {
                logger.warn("get player failed");
                result = 2293928;
            } else if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 41)) {
                result = 13828266;
            } else {
                TreasureBowlConfig treasureBowlConfig = cd.get_TreasureBowlConfig();
                ActivityConfig actConfig = cd.get_ActivityConfig();

                if (null == treasureBowlConfig) {
                    result = 3342504;
                } else {
                    TreasureBowlData treasureBowlData = playerNode.getPlayerInfo().getTreasureBowlData();
                    // A finished chain is reported without refreshing, and the reply then carries
                    // no end time or costs.
                    if (treasureBowlData.isOver()) {
                        result = 4391080;
                    } else {
                        long nowTime = System.currentTimeMillis();
                        // The refresh can reset the count and skip expired stages, so the listed
                        // stage is the one live at nowTime.
                        treasureBowlData.refreshToCurrentRealTeasureBowlData(nowTime, treasureBowlConfig, actConfig);

                        builder.setEndTime(treasureBowlData.getEndTime());
                        for (int i = 0; i < treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).Get_CostsCount(); i++) {
                            Cost cost = new Cost();
                            cost.setId(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).Get_CostsByIndex(i).get_id());
                            cost.setCount(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).Get_CostsByIndex(i).get_count());
                            builder.addCosts(cost.toProtobuf());
                        }
                        // The reward travels as a Cost added after the stage's costs, so it is the
                        // last entry of the costs list.
                        Cost cost = new Cost();
                        cost.setId(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).get_Reward().get_id());
                        cost.setCount(treasureBowlConfig.GetOneTreasureById(treasureBowlData.getIndex()).get_Reward().get_count());

                        // The save is skipped only when the refresh found the stage untimed or its
                        // window not yet elapsed.
                        if (treasureBowlData.needRefreshDB()) {
                            TreasureBowlMgr.updateTreasureBowl(playerId, treasureBowlData);
                        }

                        builder.addCosts(cost.toProtobuf());
                    }
                }
            }
        } finally {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        builder.setResult(result);

        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }

}
