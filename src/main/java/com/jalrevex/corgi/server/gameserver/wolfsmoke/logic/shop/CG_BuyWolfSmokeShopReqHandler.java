/*
 * Handles a client request to buy one item from the player's wolf smoke shop and sends the reply
 * with a result code. Under the player lock it runs a chain of checks in order: player loaded,
 * config present, feature open, item index present in config, player joined, id and index pair
 * present, item not already bought. The first failure breaks out of the labelled block with that
 * step's code. On success it checks the price, consumes it, grants the configured reward, records
 * the purchase through WolfSmokeMgr and returns the item's state. The reply is sent after the lock
 * is released.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.shop;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeMgr;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.struct.Goods;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfSmokeUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_BuyWolfSmokeShopReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_BuyWolfSmokeShopReqHandler.class);
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_BuyWolfSmokeShopReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_BuyWolfSmokeShopReq req = (GameProtocolsForClient.CG_BuyWolfSmokeShopReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_BuyWolfSmokeShopRes.Builder res = GameProtocolsForClient.GC_BuyWolfSmokeShopRes.newBuilder();
		Protocol protocol = new Protocol(196838);
		res.setCallback(req.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// No branch reassigns this on the success path, so this starting value is the code sent
		// when every check passes; each failing branch overwrites it with its own code.
		int result = 1245414;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Gathers the consumed cost and granted reward, or the missing cost when the price check
		// fails, and is serialized into the reply after the lock is released.
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		
		int goodsId = req.getGoodsId();
		int goodsIndex = req.getGoodsIndex();
		
		PlayerNode playerNode = null;
		// Taken before the player node is read and released in the finally block even if a step
		// throws, so the bought check, payment and purchase record all run under one hold of this
		// player's lock.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			// 任一检查失败即跳出，仍然回复客户端
			handle:
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if(playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result  =  2293990;
					break handle;
				}
				
				// 狼烟配置
				WolfSmokeConfig wolfSmokeCfg = cd.get_WolfSmokeConfig();
				if(wolfSmokeCfg == null)
				{
					result = 3342566;
					break handle;
				}
				
				// 商店配置
				WolfSmokeConfig.WolfShop shopCfg = wolfSmokeCfg.get_Shop();
				if(shopCfg == null)
				{
					result = 3342566;
					break handle;
				}
				
				//狼烟功能是否开放
				int isFunctionOpen = WolfSmokeUtil.satisfyOpenLimit(cd, playerNode);
				// Any nonzero value from the open check is passed straight back to the client as
				// the result code.
				if(isFunctionOpen != 0)
				{
					result = isFunctionOpen;
					break handle;
				}
				
				//刷新狼烟数据
				WolfSmokeUtil.refreshWolfSmoke(playerNode, wolfSmokeCfg);
				
				// 商品是否存在
				if(shopCfg.Get_GoodsByIndex(goodsIndex) == null)
				{
					result = 4391142;
					break handle;
				}
				
				// Read after refreshWolfSmoke, so the join flag and goods list checked below are
				// the refreshed ones.
				WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
				// Set before the join check so that a failure reply for a player who has not
				// joined still reports that state.
				res.setIsJoin(wolfSmokeData.isJoin());
				// 检查是否已加入活动
				if(wolfSmokeData.isJoin() == false)
				{
					result = 5439718;
					break handle;
				}
				
				// 检查商店中是否存在 商品Id和index的组合
				if(wolfSmokeData.checkIdAndIndex(goodsId, goodsIndex) == false)
				{
					result = 6488294;
					break handle;
				}
				
				// The entry is found by both id and index; checkIdAndIndex has just confirmed the
				// pair, and the bought flag stops the same slot being bought twice.
				Goods goods = wolfSmokeData.getGoodsByIndex(goodsId, goodsIndex);
				// 商品是否已经购买
				if(goods.isAlreadyBuy())
				{
					result = 7536870;
					break handle;
				}
				
				// 商品配置
				ClientServerCommon.Goods goodsCfg = shopCfg.GetGoodsById(goodsId);
				// Looked up by id, while the earlier existence check used the index; both lookups
				// must succeed for the purchase to go on.
				if(goodsCfg == null)
				{
					result = 3342566;
					break handle;
				}
				
				// 购买消费检查
				ArrayList<Cost> costs = new ArrayList<>();
				// A discount price replaces the regular one only when it is set with a nonzero id.
				// For example, a discount cost that is null or has id 0 charges the regular cost's
				// id and count, while a discount with id 5 charges the discount's id and count.
				// The list holds exactly one Cost either way.
				if(goodsCfg.get_discountCost() == null || goodsCfg.get_discountCost().get_id() == 0)
				{
					costs.add(new Cost(goodsCfg.get_cost().get_id(),goodsCfg.get_cost().get_count()));
				}
				else
				{				
					costs.add(new Cost(goodsCfg.get_discountCost().get_id(), goodsCfg.get_discountCost().get_count()));
				}
				Cost costNotEnough = new Cost();
				CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
				// The check runs before anything is consumed, so a failed check leaves the player
				// unchanged; costNotEnough is filled with what is missing and returned to the
				// client.
				if(!CostAndRewardManager.checkCosts(playerNode, costs, cd, 13400, costNotEnough))
				{
					crsForClient.setNotEnoughCost(costNotEnough);
					res.setCostAndRewardAndSync(crsForClient.toProtobuf());
					result =  8585446;
					break handle;
				}

				// 消耗
				crsForCost.setCosts(costs);
				// Consumption is recorded in its own sync object and then merged in, so the reply
				// shows the spent cost next to the reward merged below.
				CostAndRewardManager.consumeCosts(playerNode, costs, cd, 13400, 0, 0);
				crsForClient.megerCostAndRewardAndSync(crsForCost);
				
				// 发奖
				Reward reward = new Reward();
				// The reward is built from the item config, applied to the player and merged into
				// the reply sync only after payment has succeeded.
				reward.fromClientServerCommon(goodsCfg.get_reward());
				CostAndRewardAndSync crsForReward = new CostAndRewardAndSync();
				CostAndRewardManager.addReward(playerNode, reward, cd, 13400);
				crsForReward.mergeReward(reward);
				crsForClient.megerCostAndRewardAndSync(crsForReward);
				
				// 更新商品数据
				WolfSmokeMgr.buyGoods(playerNode, wolfSmokeData, goodsId, goodsIndex);
				
				// Built after buyGoods, so the item state sent back reflects the point after the
				// purchase was recorded.
				res.setGoodsInfo(goods.toProtocolBuf(goodsCfg));
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// Runs after the unlock for every exit from the labelled block, so success and each
		// failure get a reply carrying the last result code set.
		res.setResult(result);
		// Replaces any sync set inside the block with the full object; after a failed price check
		// it holds only the missing cost.
		res.setCostAndRewardAndSync(crsForClient.toProtobuf());
		protocol.setProtoBufMessage(res.build());
		
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		
		return HandlerAction.TERMINAL;
	
	}


}
