/*
 * Handles a client request to exchange one good from the guild exchange shop. Under the player
 * lock it runs a chain of checks: guild feature shown, player loaded, guild config present,
 * function open, player in a guild, and an exchange activity running now. It then refreshes the
 * player's exchange-shop state for that activity and validates the good, its per-activity count
 * and the costs the client chose. If all pass, it consumes the costs, increases and saves the
 * exchange count, grants the configured reward, and fills the response with the merged cost/reward
 * sync and the good's new state. The response, carrying whatever errorCode the chain ended with,
 * is sent after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.guild.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.CostAsset;
import ClientServerCommon.GuildConfig;
import ClientServerCommon.GuildExchangeShopConfig;
import ClientServerCommon.ItemEx;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.guild.Logic_GuildPlayerExchangeShop;
import com.jalrevex.corgi.server.gameserver.guild.data.Guild;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildData;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildMgr;
import com.jalrevex.corgi.server.gameserver.guild.data.GuildPlayerExchangeShop;
import com.jalrevex.corgi.server.gameserver.guild.db.GuildPlayerDB;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_ExchangeGuildExchangeGoodsReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_ExchangeGuildExchangeGoodsReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_ExchangeGuildExchangeGoodsReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_ExchangeGuildExchangeGoodsReq req = (GameProtocolsForClient.CG_ExchangeGuildExchangeGoodsReq)message.getProtoBufMessage();
		// Registering the request's callback lets the base handler answer the client if this
		// method throws; the same callback is also copied into the response below.
		this.setExceptionCallbackForClient(req.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_ExchangeGuildExchangeGoodsRes.Builder resBuilder = GameProtocolsForClient.GC_ExchangeGuildExchangeGoodsRes.newBuilder();
		Protocol resProtocol = new Protocol(197037);

		/* 异常回调所需设置 */
		resBuilder.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Result sent when every check passes; each failed check below overwrites it before
		// leaving the handle block.
		int errorCode = 1245613;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		int exchangeId = req.getExchangeId();
		// These are the costs the client chose to pay; they are checked against the good's
		// configured cost options further down.
		ArrayList<Cost> costs = Cost.generateCostListFromProtoBuf(req.getCostsList());

		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		PlayerNode playerNode = null;

		// The lock is taken before the try so the finally always releases it, whether the handle
		// block ends normally, by break, or by an exception.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			// Each check sets errorCode and breaks out of this block; the code after the finally
			// then sends the response with that code.
			handle:
			{
				if (!BaseInfoConfigMgr.getInstance().getCfg().isShowGuild())
				{
					errorCode = 6488425;
					break handle;
				}

				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					errorCode = 3342765;
					break handle;
				}

				// 系统开放
				GuildConfig guildCfg = cd.get_GuildConfig();
				if (null == guildCfg)
				{
					errorCode = 4391341;
					break handle;
				}

				if (false == FunctionOpenUtil.isFunctionOpen(cd, playerNode, 60))
				{
					errorCode = 7537001;
					break handle;
				}

				// 在公会中
				Guild guild = GuildMgr.getInstance().getGuildByPlayerId(playerId);
				if (null == guild)
				{
					errorCode = 5439917;
					break handle;
				}

				long now = System.currentTimeMillis();
				// -1 means no exchange activity is running at now; the same timestamp is reused
				// for the activity config and the refresh, so all three agree on one moment.
				int activityNum = Logic_GuildPlayerExchangeShop.getInstance().getActivityCurrentIndex(now);
				if (-1 == activityNum)
				{
					errorCode = 11731373;
					break handle;
				}

				GuildExchangeShopConfig.GuildActivity activityCfg = GuildPlayerExchangeShop.getGuildAcitivty(cd, now);
				if (null == activityCfg)
				{
					errorCode = 4391341;
					break handle;
				}

				// The activity's end time feeds both the shop refresh and the goods proto sent
				// back to the client.
				long activityEndTime = Logic_GuildPlayerExchangeShop.getInstance().getActivityEndTime(activityCfg.get_ActivityNum());

				GuildData guildData = playerNode.getPlayerInfo().getGuildData();

				// 刷新兑换商店数据
				boolean bChanged = guildData.getGuildPlayerExchangeShop().refresh(playerNode, cd, now, activityEndTime, activityCfg);

				// 玩家数据有修改
				if (bChanged)
				{
					// The refresh ran before the good lookup, so the lookup sees state for the
					// current activity; the write happens only when refresh reported a change, and
					// it stays written even if a later check fails.
					GuildPlayerDB.updateGuildPlayerExchangeShop(playerId, guildData.getGuildPlayerExchangeShop());
				}

				GuildExchangeShopConfig.GuildExchangeGoods goodCfg = activityCfg.GetGoodsById(exchangeId);
				if (null == goodCfg)
				{
					errorCode = 6488493;
					break handle;
				}

				// The config says the good exists in this activity, but the player's own shop map
				// must also hold an entry under the same exchangeId.
				GuildPlayerExchangeShop.GuildExchangeGood good = (GuildPlayerExchangeShop.GuildExchangeGood)guildData.getGuildPlayerExchangeShop().getGoodId_Goods().get(exchangeId);
				if (null == good)
				{
					errorCode = 6488493;
					break handle;
				}

				if (false == good.isActived())
				{
					errorCode = 7537069;
					break handle;
				}

				// A limit of zero or less means unlimited; with a limit of 3, counts 0 to 2 pass
				// and a count of 3 is rejected.
				if (goodCfg.get_BuyCountLimitPerActive() > 0 && good.getTotalExchangeCount() >= goodCfg.get_BuyCountLimitPerActive())
				{
					errorCode = 8585645;
					break handle;
				}

				// check 兑换cost物品/资产
				List<ItemEx> itemExs = new ArrayList<>();
				for (int i = 0; i < goodCfg.Get_CostsCount(); ++i)
				{
					itemExs.add(goodCfg.Get_CostsByIndex(i));
				}

				List<CostAsset> costAssets = new ArrayList<>();
				for (int i = 0; i < goodCfg.Get_CostAssetsCount(); ++i)
				{
					costAssets.add(goodCfg.Get_CostAssetsByIndex(i));
				}

				// The good's configured item and asset costs are gathered so the manager can
				// confirm that the client's chosen costs match what this good allows.
				if (!CostAndRewardManager.isMeetCostRequirement(costs, itemExs, costAssets, cd, playerNode))
				{
					errorCode = 9634221;
					break handle;
				}

				// check cost and consume
				{
					Cost notEnoughCost = new Cost();
					CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
					// On a shortfall, checkCosts fills notEnoughCost, which is sent back in the
					// sync so the client can show what is missing; nothing has been consumed at
					// this point.
					if (!CostAndRewardManager.checkCosts(playerNode, costs, cd, 21004, notEnoughCost))
					{
						crsForClient.setNotEnoughCost(notEnoughCost);
						resBuilder.setCostAndRewardAndSync(crsForClient.toProtobuf());
						errorCode = 10682797;
						break handle;
					}
					crsForCost.setCosts(costs);
					// Costs are consumed only after checkCosts passed, and their sync is merged
					// into crsForClient before the reward is added.
					CostAndRewardManager.consumeCosts(playerNode, costs, cd, 21004, 0, 0);
					crsForClient.megerCostAndRewardAndSync(crsForCost);
				}

				// 兑换次数+1
				good.setTotalExchangeCount(good.getTotalExchangeCount() + 1);
				// The increased count is saved right after payment and before the reward is
				// granted.
				GuildPlayerDB.updateGuildPlayerExchangeShop(playerId, guildData.getGuildPlayerExchangeShop());

				// 加奖励
				{
					Reward reward = new Reward();
					reward.fromClientServerCommon(goodCfg.get_Reward());

					CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
					// The reward built from the good's config is granted and merged into the same
					// sync object as the consumed costs, so the client gets one combined update.
					CostAndRewardManager.addReward(playerNode, reward, cd, 21004);
					crsGetReward.mergeReward(reward);
					crsForClient.megerCostAndRewardAndSync(crsGetReward);
				}

				resBuilder.setCostAndRewardAndSync(crsForClient.toProtobuf());
				// The good's state, now including the new count, is sent back together with the
				// activity end time.
				resBuilder.setGoods(good.toGuildExchangeGoodsProto(goodCfg, activityEndTime));
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		resBuilder.setResult(errorCode);
		resProtocol.setProtoBufMessage(resBuilder.build());
		ServerDataGS.transmitter.sendToClient(sender, resProtocol);
		return HandlerAction.TERMINAL;
	}
}
