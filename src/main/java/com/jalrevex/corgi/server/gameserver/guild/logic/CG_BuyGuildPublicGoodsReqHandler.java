/*
 * Handles a client's purchase of one guild public-shop item and always answers with a single reply
 * that carries a result code. It first checks that guilds are shown, that the player is loaded,
 * that the shop and item configs exist, that function 60 is open and that the player is in a
 * guild. Under the guild lock it refreshes the shop, rejects repeat buyers, sold-out items and
 * unaffordable costs, and then records the purchase. After the guild lock is released it consumes
 * the costs, grants the merged rewards and sends the combined cost/reward sync with the item's new
 * sold count. The player lock is held around all of this, and the guild lock is nested inside it.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.GuildPublicShopConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildManager;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPublicShop;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 购买公会物品
 */

public class CG_BuyGuildPublicGoodsReqHandler extends MessageHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CG_BuyGuildPublicGoodsReqHandler.class);

    @Override
    public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
    {
        logger.info("recv CG_BuyGuildPublicGoodsReq, playerId = {}", sender.getClientUID().getPlayerID());

        GameProtocolsForClient.CG_BuyGuildPublicGoodsReq request = (GameProtocolsForClient.CG_BuyGuildPublicGoodsReq)(message.getProtoBufMessage());
        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);

        GameProtocolsForClient.GC_BuyGuildPublicGoodsRes.Builder builder = GameProtocolsForClient.GC_BuyGuildPublicGoodsRes.newBuilder();
        Protocol protocol = new Protocol(197029);
        // The request's callback is copied into the reply so the client can match this response to
        // its request.
        builder.setCallback(request.getCallback());

        int playerId = sender.getClientUID().getPlayerID();
        int goodsId = request.getGoodsId();
        // No success path overwrites this starting value, so it is what the client gets when every
        // check passes; each failing check replaces it before leaving the labelled block.
        int result = 1245605;

        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        // On a cost shortfall this holds only the not-enough-cost detail; on success it collects
        // the consumed costs and the granted rewards.
        CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

        PlayerNode playerNode = null;
        // The player stays locked through validation, consumption and reward, and the finally
        // below releases the lock on every exit, including break and exceptions.
        ServerDataGS.playerManager.lockPlayer(playerId);
        try
        {
            // Every break process jumps to the end of this block, so all failure paths still reach
            // the unlock and the single reply.
            process:
            {
                if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
                {
                    result = 6488425;
                    break process;
                }
                playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
                if (playerNode == null || playerNode.getPlayerInfo() == null)
                {
                    result = 3342757;
                    break process;
                }

                GuildPublicShopConfig shopCfg = cd.get_GuildPublicShopConfig();
                if (shopCfg == null)
                {
                    result = 4391333;
                    break process;
                }
                GuildPublicShopConfig.GuildPublicGoods goodsCfg = shopCfg.GetGoodsById(goodsId);
                if (goodsCfg == null)
                {
                    // A goods id that is missing from config returns the same code as a missing
                    // shop config.
                    result = 4391333;
                    break process;
                }

                if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
                {
                    result = 7537001;
                    break process;
                }
                Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
                if (guild == null)
                {
                    result = 5439909;
                    break process;
                }

                // The configured costs are turned into Cost objects once; the same list is checked
                // under the guild lock, consumed afterwards and echoed to the client.
                ArrayList<Cost> costs = new ArrayList<Cost>();
                for (int i = 0; i < goodsCfg.Get_CostsCount(); i++)
                {
                    ClientServerCommon.Cost costConf = goodsCfg.Get_CostsByIndex(i);
                    Cost otherCost = new Cost(costConf.get_id(),costConf.get_count());
                    costs.add(otherCost);
                }


                int buyCount = 0;
                int remainGoodsCount = 0;

                // The guild lock is taken inside the player lock. A break from inside this try
                // still runs the inner finally, so the guild is unlocked before the player.
                GuildMgr.lockGuild(guild);
                try
                {
                    GuildPublicShop shop = guild.getGuildPublicShop();
                    GuildManager.refreshGuildPublicShop(guild, shopCfg);
                    GuildPublicShop.GuildPublicGoods goods = shop.getGoodId_Goods().get(request.getGoodsId());
                    if (goods == null)
                    {
                        result = 6488485;
                        break process;
                    }
                    // A goods entry's list of buyer ids is its purchase record, and each player
                    // may appear in it at most once.
                    if (goods.getPlayerIds().contains(playerId))
                    {
                        result = 7537061;
                        break process;
                    }

                    buyCount = (int)(goods.getPlayerIds().size());
                    // The stock left is the level-based limit minus the buyers so far. For
                    // example, with a limit of 5 at the guild's level, 4 buyers leave 1 and the
                    // purchase proceeds, while 5 buyers leave 0 and it is rejected.
                    remainGoodsCount = goodsCfg.GetLimitCountByGuildLevel(guild.getGuildLevel()) - buyCount;
                    if (remainGoodsCount <= 0)
                    {
                        result = 8585637;
                        break process;
                    }

                    Cost notEnoughCost = new Cost();
                    // If the player cannot pay, checkCosts fills notEnoughCost, which is sent back
                    // so the client can show what is missing; nothing is consumed on this path.
                    if (false ==  CostAndRewardManager.checkCosts(playerNode, costs, cd, 21002, notEnoughCost)) //检查不通过
                    {
                        crsForClient.setNotEnoughCost(notEnoughCost);
                        builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
                        result = 9634213;
                        break process;
                    }

                    // The buyer is recorded while the guild lock is still held, so the stock check
                    // and the record happen together. buyCount is read again so the reply counts
                    // this purchase.
                    GuildManager.buyPublicGoods(playerId, goods, guild);
                    buyCount = (int)(goods.getPlayerIds().size());
                }
                finally
                {
                    GuildMgr.unlockGuild(guild);
                }
                CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
                // Costs are consumed only after the purchase is recorded, still under the player
                // lock that was held when checkCosts passed.
                CostAndRewardManager.consumeCosts(playerNode, costs, cd, 21002, 0, 0);
                crsForCost.setCosts(costs);
                crsForClient.megerCostAndRewardAndSync(crsForCost);

                // Every configured reward entry is merged into one Reward, so the player is
                // granted once and the client sees one combined sync.
                Reward reward = new Reward();
                for (int i = 0; i <  goodsCfg.Get_RewardsCount(); i++)
                {
                    Reward tmpReward = new Reward();
                    tmpReward.fromClientServerCommon(goodsCfg.Get_RewardsByIndex(i));
                    reward.megerReward(tmpReward);
                }
                CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
                crsGetReward.mergeReward(reward);
                CostAndRewardManager.addReward(playerNode, reward, cd, 21002);

                crsForClient.megerCostAndRewardAndSync(crsGetReward);
                builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

                // The item state in the reply uses the post-purchase buyer count read under the
                // guild lock.
                builder.setGoods(GuildUtil.genNetProtoBuilder_GuildPublicGoods(goodsId, buyCount, goodsCfg));
            }
        }
        finally
        {
            ServerDataGS.playerManager.unlockPlayer(playerId);
        }

        // The reply is sent after both locks are released, whatever result was reached.
        builder.setResult(result);
        protocol.setProtoBufMessage(builder.build());
        ServerDataGS.transmitter.sendToClient(sender, protocol);
        return HandlerAction.TERMINAL;
    }
}
