/*
 * Lets a joined player pay to replace the goods in the wolf smoke shop and returns the new list.
 * Under the player lock it runs the same player, config, open and join checks as the query and buy
 * handlers, then also requires the goods list to be non-empty. It builds the price from every
 * refresh cost entry in the shop config, checks it, consumes it and calls
 * WolfSmokeMgr.refreshShop. Each new item is then serialized with its config. Spent costs, or the
 * missing cost, go back in one sync object set on the reply after the lock is released.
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

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_RefreshWolfSmokeShopReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_RefreshWolfSmokeShopReqHandler.class);
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_RefreshWolfSmokeShopReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_RefreshWolfSmokeShopReq req = (GameProtocolsForClient.CG_RefreshWolfSmokeShopReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_RefreshWolfSmokeShopRes.Builder res = GameProtocolsForClient.GC_RefreshWolfSmokeShopRes.newBuilder();
		Protocol protocol = new Protocol(196836);
		res.setCallback(req.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// Kept when every check passes, so it is the success code; each failing branch overwrites
		// it.
		int result = 1245412;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Holds the consumed refresh cost, or the missing cost after a failed check, and is
		// written into the reply once the lock is released.
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();
		
		PlayerNode playerNode = null;
		// Released in finally, so paying and replacing the goods happen under one hold of this
		// player's lock and a throwing step does not leave it locked.
		ServerDataGS.playerManager.lockPlayer(playerId);
		
		try
		{
			// 任一检查失败即跳出，仍然回复客户端
			handle:
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if(playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result  =  2293988;
					break handle;
				}
				
				// 狼烟配置
				WolfSmokeConfig wolfSmokeCfg = cd.get_WolfSmokeConfig();
				if(wolfSmokeCfg == null)
				{
					result = 3342564;
					break handle;
				}
				
				// 商店配置
				WolfSmokeConfig.WolfShop shopCfg = wolfSmokeCfg.get_Shop();
				if(shopCfg == null)
				{
					result = 3342564;
					break handle;
				}
				
				//狼烟功能是否开放
				int isFunctionOpen = WolfSmokeUtil.satisfyOpenLimit(cd, playerNode);
				if(isFunctionOpen != 0)
				{
					// A nonzero open-check value is returned to the client as the result code.
					result = isFunctionOpen;
					break handle;
				}
				
				//刷新狼烟数据
				WolfSmokeUtil.refreshWolfSmoke(playerNode, wolfSmokeCfg);
				
				WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
				// Set before the join check so even a failure reply states whether the player has
				// joined.
				res.setIsJoin(wolfSmokeData.isJoin());
				// 检查是否已加入活动
				if(wolfSmokeData.isJoin() == false)
				{
					result = 4391140;
					break handle;
				}
				// 检查商店是否已初始化
				if(wolfSmokeData.getGoods().size() == 0)
				{
					// An empty list means the shop was never filled. The query handler fills it
					// for free, so a paid refresh is refused here instead of charging to fill an
					// empty shop.
					result = 5439716;
					break handle;
				}
				
				// 刷新消费检查
				ArrayList<Cost> costs = new ArrayList<>();
				Cost costNotEnough = new Cost();
				CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
				
				// Adds one Cost per configured refresh cost entry, copying its id and count. For
				// example, two configured entries give a list of two Costs that are checked and
				// consumed together.
				for(int i = 0 ; i < shopCfg.Get_RefreshCostCount() ; i++)
				{
					costs.add(new Cost(shopCfg.Get_RefreshCostByIndex(i).get_id(), shopCfg.Get_RefreshCostByIndex(i).get_count()));
				}
				
				// Checked before anything is consumed, so a refusal leaves the player's resources
				// and goods untouched and fills costNotEnough for the reply.
				if(!CostAndRewardManager.checkCosts(playerNode, costs, cd, 13401, costNotEnough))
				{
					crsForClient.setNotEnoughCost(costNotEnough);
					res.setCostAndRewardAndSync(crsForClient.toProtobuf());
					result =  6488292;
					break handle;
				}

				// 消耗
				crsForCost.setCosts(costs);
				// Payment is taken before refreshShop runs, and the spent costs are merged into
				// the reply sync.
				CostAndRewardManager.consumeCosts(playerNode, costs, cd, 13401, 0, 0);
				crsForClient.megerCostAndRewardAndSync(crsForCost);
				
				// 刷新商品数据
				WolfSmokeMgr.refreshShop(playerNode, wolfSmokeData, shopCfg);
				
				//放入网络协议结构
				for(Goods goods : wolfSmokeData.getGoods())
				{
					// Read after refreshShop, so the reply lists the replacement goods, not the
					// ones that were paid to discard.
					ClientServerCommon.Goods goodsCfg = shopCfg.GetGoodsById(goods.getGoodsId());
					
					res.addGoodsInfos(goods.toProtocolBuf(goodsCfg));
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// Runs after the unlock on every exit from the labelled block and replaces any sync set
		// inside it with the full object.
		res.setCostAndRewardAndSync(crsForClient.toProtobuf());
		res.setResult(result);
		protocol.setProtoBufMessage(res.build());
		
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		
		return HandlerAction.TERMINAL;
	
	}


}
