/*
 * Handles a client's request to buy one goods slot from a mystery shop and replies with the
 * outcome. Under the player lock it checks, in order: the player is loaded, the function is open,
 * the shop config and type are valid, the goods exist in config, the id and index match the
 * player's shop, and the slot is not yet bought. On success it checks and consumes the cost,
 * grants the configured reward and marks the slot bought through MysteryShopMgr. It then fills the
 * response with the updated goods and the cost-and-reward sync data. The lock is released before
 * the response is sent on every path.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.Goods;
import ClientServerCommon.MysteryShopConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.MysteryShopData;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.MysteryShopMgr;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.MysteryShop;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MysteryShopBuyReqHandler extends MessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(CG_MysteryShopBuyReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message) {
        logger.info("recv CG_MysteryShopBuyReq, playerId = {}", sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_MysteryShopBuyReq request = (GameProtocolsForClient.CG_MysteryShopBuyReq)message.getProtoBufMessage();

        // The base handler receives the request callback and the transmitter before any check
        // runs. The same callback is echoed on the response.
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        GameProtocolsForClient.GC_MysteryShopBuyRes.Builder builder = GameProtocolsForClient.GC_MysteryShopBuyRes.newBuilder();

        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
        Protocol protocol = new Protocol(196678);
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        // initial result code is kept when the purchase succeeds
        int result = 1245254;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        int type = request.getShopType();
        int goodsId = request.getGoodsId();	//商品Id
        int goodsIndex = request.getGoodsIndex();	//商品Index
        PlayerNode playerNode = null;
        // The lock is held while every check and the purchase run. The finally block releases it
        // on all paths, including a thrown exception.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            // Each failing check assigns its own result code and breaks out of this labeled block,
            // so nothing is charged or granted. The response is still built and sent after the
            // finally block.
            handle:
            {
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if(playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    result = 2293830;
                    break handle;
                }

                if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 6)){
                    result = 9633862;
                    break handle;
                }

                MysteryShopConfig mysteryShopCfg = cd.get_MysteryShopConfig();
                if (mysteryShopCfg == null)
                {
                    result = 6488134;
                    break handle;
                }

                if (!MysteryShopConfig._ShopType.isValidType(type))
                {
                    result = 5439554;
                    break handle;
                }

                MysteryShopConfig.Shop shopCfg = mysteryShopCfg.GetShopByType(type);
                if (shopCfg == null)
                {
                    result = 6488134;
                    break handle;
                }

                // This config entry supplies both the price and the reward used further down.
                Goods goodsCfg = shopCfg.GetGoodsById(goodsId);
                if(shopCfg.GetGoodsById(goodsId) == null){
                    result = 6488134;
                    break handle;
                }

                MysteryShopData mysteryShopData = playerNode.getPlayerInfo().getMysteryShopData();
                MysteryShop mysteryShop = mysteryShopData.getMysteryShop(playerId, type);

                //检查商品Id和Index
                if(!mysteryShop.checkIdAndIndex(goodsId, goodsIndex)){
                    result = 4390982;
                    break handle;
                }

                //检查是否被买
                if(mysteryShop.isAlreadyBuy(goodsId, goodsIndex)){
                    result = 7536710;
                    break handle;
                }

                ArrayList<Cost> costs = new ArrayList<Cost>();

                // The discount price applies only when it is present with a nonzero id; otherwise
                // the regular cost is used. Example: a regular cost of id 5 and count 100 with a
                // discount id of 0 gives a single Cost(5, 100).
                if(goodsCfg.get_discountCost() == null || goodsCfg.get_discountCost().get_id() == 0)
                    costs.add(new Cost(goodsCfg.get_cost().get_id(), goodsCfg.get_cost().get_count()));
                else
                    costs.add(new Cost(goodsCfg.get_discountCost().get_id(), goodsCfg.get_discountCost().get_count()));

                Cost costNotEnough = new Cost();
                CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();

                // On failure, checkCosts fills costNotEnough, which is sent back inside the sync
                // data. Nothing has been consumed at this point.
                if(!CostAndRewardManager.checkCosts(playerNode, costs, cd, 11201, costNotEnough))
                {
                    crsForClient.setNotEnoughCost(costNotEnough);
                    builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

                    result = 8585286;
                    break handle;
                }

                crsForCost.setCosts(costs);
                // Costs are consumed only after checkCosts succeeds. The consumed costs are
                // recorded in crsForCost and merged into the client sync data.
                CostAndRewardManager.consumeCosts(playerNode, costs, cd, 11201, 0, 0);
                crsForClient.megerCostAndRewardAndSync(crsForCost);

                // The reward is converted from the goods config, granted to the player and merged
                // into the same sync data as the cost, so one response carries both.
                Reward reward = new Reward();
                reward.fromClientServerCommon(goodsCfg.get_reward());
                CostAndRewardAndSync crs_tmp = new CostAndRewardAndSync();
                CostAndRewardManager.addReward(playerNode, reward, cd, 11201);
                crs_tmp.mergeReward(reward);
                crsForClient.megerCostAndRewardAndSync(crs_tmp);

                // After cost and reward are applied, the shop, id and index go to
                // MysteryShopMgr.buyGoods. The response then carries this slot's goods entry,
                // rendered with the shop config.
                MysteryShopMgr.buyGoods(playerId, mysteryShop, goodsId, goodsIndex);
                builder.setGoodsInfo(mysteryShop.goodsToBrotocolBuf(goodsId, goodsIndex, shopCfg));
                builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // Result and shop type are set on every path, after the lock is released. Failures other
        // than a shortfall in cost carry no sync data or goods info.
        builder.setResult(result);
        builder.setShopType(type);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
