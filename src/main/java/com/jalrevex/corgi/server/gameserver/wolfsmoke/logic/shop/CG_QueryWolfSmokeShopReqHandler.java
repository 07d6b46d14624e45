/*
 * Sends the player's current wolf smoke shop goods to the client and fills the shop the first time
 * it is queried. Under the player lock it checks, in order, that the player is loaded, that the
 * config and shop config exist, that the feature is open and that the player has joined. At the
 * first failure it breaks out with that step's result code. It then creates the goods list through
 * WolfSmokeMgr.refreshShop if the list is empty and adds one entry per stored item, each paired
 * with its config by id. Nothing is charged, so the reply carries no cost sync.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryWolfSmokeShopReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryWolfSmokeShopReqHandler.class);
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryWolfSmokeShopReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryWolfSmokeShopReq req = (GameProtocolsForClient.CG_QueryWolfSmokeShopReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_QueryWolfSmokeShopRes.Builder res = GameProtocolsForClient.GC_QueryWolfSmokeShopRes.newBuilder();
		Protocol protocol = new Protocol(196834);
		res.setCallback(req.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// No later line changes this when all checks pass, so it is the code returned on success;
		// each failing branch replaces it.
		int result = 1245410;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		// Held while the shop may be filled and then read, and released in finally so a throwing
		// step does not leave the player locked.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			// 任一检查失败即跳出，仍然回复客户端
			handle:
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if(playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result  =  2293986;
					break handle;
				}
				
				// 狼烟配置
				WolfSmokeConfig wolfSmokeCfg = cd.get_WolfSmokeConfig();
				if(wolfSmokeCfg == null)
				{
					result = 3342562;
					break handle;
				}
				
				// 商店配置
				WolfSmokeConfig.WolfShop wolfShopCfg = wolfSmokeCfg.get_Shop();
				if(wolfShopCfg == null)
				{
					result = 3342562;
					break handle;
				}
				
				//狼烟功能是否开放
				int isFunctionOpen = WolfSmokeUtil.satisfyOpenLimit(cd, playerNode);
				// A nonzero open-check value becomes the reply's result code unchanged.
				if(isFunctionOpen != 0)
				{
					result = isFunctionOpen;
					break handle;
				}
				
				//刷新狼烟数据
				WolfSmokeUtil.refreshWolfSmoke(playerNode, wolfSmokeCfg);
				
				WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
				// Set before the join check so the reply tells a player who has not joined why no
				// goods were returned.
				res.setIsJoin(wolfSmokeData.isJoin());
				// 检查是否已加入活动
				if(wolfSmokeData.isJoin() == false)
				{
					result = 4391138;
					break handle;
				}
				
				//如果数据没有被初始化先初始化数据
				if(wolfSmokeData.getGoods().size() == 0)
				{
					// An empty list is treated as a shop that was never filled and is filled here
					// free of charge; the refresh handler instead refuses an empty list and
					// charges for a refill.
					WolfSmokeMgr.refreshShop(playerNode, wolfSmokeData, wolfShopCfg);
				}

				for(Goods goods : wolfSmokeData.getGoods())
				{
					// Each stored item is serialized with the config found by its own id, in the
					// order of the stored list.
					ClientServerCommon.Goods goodsCfg = wolfShopCfg.GetGoodsById(goods.getGoodsId());
					res.addGoodsInfos(goods.toProtocolBuf(goodsCfg));
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// Reached on every exit from the labelled block, after the unlock, so failures are
		// answered as well.
		res.setResult(result);
		protocol.setProtoBufMessage(res.build());
		
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		
		return HandlerAction.TERMINAL;
	
	}


}
