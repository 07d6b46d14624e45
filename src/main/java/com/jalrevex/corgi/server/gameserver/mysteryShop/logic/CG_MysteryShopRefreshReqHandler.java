/*
 * Handles a client request to refresh one mystery shop for a configured cost. Under the player's
 * lock it runs a chain of checks: player loaded, feature open, shop config, shop type, refresh
 * entry, VIP level, refresh count and affordability. The first failure stores a code in result and
 * leaves the loop. When all checks pass it consumes the cost, refreshes the shop through
 * MysteryUtil.refreshShop and puts the refreshed shop into the reply. One response with result,
 * shop type and the cost sync is sent on every path.
 */
package com.jalrevex.corgi.server.gameserver.mysteryShop.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MysteryShopConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.MysteryShopData;
import com.jalrevex.corgi.server.gameserver.mysteryShop.data.struct.MysteryShop;
import com.jalrevex.corgi.server.gameserver.mysteryShop.util.MysteryUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_MysteryShopRefreshReqHandler extends MessageHandler
{
	private final static Logger logger = LoggerFactory.getLogger(CG_MysteryShopRefreshReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_MysteryShopRefreshReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_MysteryShopRefreshReq request = (GameProtocolsForClient.CG_MysteryShopRefreshReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_MysteryShopRefreshRes.Builder builder = GameProtocolsForClient.GC_MysteryShopRefreshRes.newBuilder();
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		Protocol protocol = new Protocol(196676);
		builder.setCallback(request.getCallback());

		MysteryShop mysteryShop = null;
		CostAndRewardAndSync crsForCost = null;
		ArrayList<Cost> costs = null;
		Cost costNotEnough = null;

		int playerId = sender.getClientUID().getPlayerID();
		// Sent back unchanged only when every check passes, because each failure overwrites it
		// before breaking.
		int result = 1245252;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int type = request.getShopType();
		int refreshId = request.getRefreshId();

		PlayerNode playerNode = null;

		// Locking before try and unlocking in finally releases the lock even if a step throws. The
		// cost check, the consumption and the refresh all run while this player's lock is held.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			// do/while(false) lets each failed check break straight to the unlock and the shared
			// reply code.
			do
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (null != playerNode && null != playerNode.getPlayerInfo())
				{
					if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 6))
					{
						result = 9633862;
						break;
					}

					MysteryShopConfig mysteryShopCfg = cd.get_MysteryShopConfig();
					if (mysteryShopCfg == null)
					{
						result = 4390978;
						break;
					}

					if (!MysteryShopConfig._ShopType.isValidType(type))
					{
						result = 5439554;
						break;
					}

					MysteryShopConfig.Shop shopCfg = cd.get_MysteryShopConfig().GetShopByType(type);
					if (shopCfg == null)
					{
						result = 4390978;
						break;
					}

					MysteryShopConfig.Refresh refreshCfg = shopCfg.GetRefreshById(refreshId);
					if (null == refreshCfg)
					{
						result = 7536708;
						break;
					}

					MysteryShopData mysteryShopData = playerNode.getPlayerInfo().getMysteryShopData();
					mysteryShop = mysteryShopData.getMysteryShop(playerId, type);
					if (playerNode.getGamePlayer().getVipLevel() < refreshCfg.get_vipLevel())
					{
						result = 4390980;
						break;
					}

					// A refresh count at or above the VIP limit is refused: with a limit of 5, a
					// shop refreshed 5 times fails and one refreshed 4 times passes.
					int maxTimes = cd.get_VipConfig().GetVipLimitByVipLevel(playerNode.getGamePlayer().getVipLevel(), 10);
					if (mysteryShop.getRefreshTimes() >= maxTimes)
					{
						result = 6488132;
						break;
					}
					
					costs = new ArrayList<Cost>();
					costNotEnough = new Cost();
					crsForCost = new CostAndRewardAndSync();

					costs.add(new Cost(refreshCfg.get_cost().get_id(), refreshCfg.get_cost().get_count()));

					// On failure checkCosts fills costNotEnough, which is passed on to the client,
					// and nothing has been spent yet.
					if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 11200, costNotEnough))
					{
						crsForClient.setNotEnoughCost(costNotEnough);
						builder.setCostAndRewardAndSync(crsForClient.toProtobuf());

						result = 5439556;
						break;
					}

					// Costs are consumed only after the check and before the refresh, so a failed
					// check leaves both currency and shop untouched.
					crsForCost.setCosts(costs);
					CostAndRewardManager.consumeCosts(playerNode, costs, cd, 11200, 0, 0);
					crsForClient.megerCostAndRewardAndSync(crsForCost);

					// 刷新黑市
					MysteryUtil.refreshShop(playerId, refreshId, mysteryShop, shopCfg);
					builder.setShopInfo(mysteryShop.toProtocolBuf(shopCfg));
				}
				else
				{
					result = 2293828;
					break;
				}
			}
			while (false);
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Set after the lock on every path, so the reply carries the spent costs, the missing
		// cost, or an empty sync.
		builder.setCostAndRewardAndSync(crsForClient.toProtobuf());
		builder.setResult(result);
		builder.setShopType(type);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}

}
