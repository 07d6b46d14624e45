/*
 * Handles a paid refresh of the player's Zentia exchange list. Under the player lock it runs the
 * same gate checks as the query handler, with the open check placed before the activity lookup,
 * then syncs activity state and applies systemRefresh. It checks the configured refresh cost. If
 * the player is short, it reports the missing cost. Otherwise it deducts the cost, runs
 * playerRefresh, grants the refresh reward, returns the new exchanges and saves the Zentia data
 * through ZentiaDB. Costs and rewards are gathered in crsForClient, which is sent with the result
 * code after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.zentia.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.ZentiaConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaData;
import com.jalrevex.corgi.server.gameserver.zentia.data.ZentiaMgr;
import com.jalrevex.corgi.server.gameserver.zentia.data.struct.ZentiaExchange;
import com.jalrevex.corgi.server.gameserver.zentia.db.ZentiaDB;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardAndSync;
import com.jalrevex.gamedata.player.costandreward.CostAndRewardManager;
import com.jalrevex.gamedata.player.costandreward.Reward;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_RefreshZentiaReqHandler extends MessageHandler {

	private static final Logger logger = LoggerFactory.getLogger(CG_RefreshZentiaReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message) {
		logger.info("recv CG_RefreshZentiaReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_RefreshZentiaReq req = (GameProtocolsForClient.CG_RefreshZentiaReq) message.getProtoBufMessage();
		this.setExceptionCallbackForClient(req.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_RefreshZentiaRes.Builder refreshSRes = GameProtocolsForClient.GC_RefreshZentiaRes.newBuilder();
		Protocol protocol = new Protocol(196917);
		refreshSRes.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Default result code; it is kept only on the paid success path, and every failing branch
		// replaces it.
		int desc = 1245493;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		// Lives outside the lock so it can be serialised after unlocking; on any early failure it
		// stays empty but is still sent.
		CostAndRewardAndSync crsForClient = new CostAndRewardAndSync();

		PlayerNode playerNode = null;
		// lock后同步数据库
		ServerDataGS.playerManager.lockPlayer(playerId);
		// The lock is taken before the try, so the finally only releases a lock that was actually
		// acquired.
		try {
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode != null && playerNode.getPlayerInfo() != null) {
				// 1. config check
				ZentiaConfig zn = cd.get_ZentiaConfig();
				if (zn == null) {
					desc = 4391221;
				} else if (!ZentiaUtil.isFunctionOpen(cd)) {
					desc = 6488373;
				} else if (!ZentiaActivityUtil.isActivityStart()) {
					desc = 7536949;
				} else {
					int activityId = zn.get_ActivityId();
					if (!ZentiaActivityUtil.isActivityOpen(playerNode, activityId)) {
						desc = 9634101;
					} else {
						ZentiaConfig.ZentiaActivity activity = zn.GetZentiaActivityByActivityNum(
								ZentiaMgr.getInstance().getActivityNum());
						if (activity == null) {
							desc = 5439797;
						} else if (!ZentiaUtil.isLevelEnough(playerNode, activity)) {
							desc = 8585525;
						} else {
							ZentiaData playerZentia = playerNode.getPlayerInfo().getZentiaData();
							// activityChange and systemRefresh both run before the cost check, so
							// they take effect even when the player cannot pay.
							ZentiaUtil.activityChange(playerNode, cd, true);
							ZentiaUtil.systemRefresh(playerNode, zn, activity, cd);

							/**
							 * 1. 检查刷新是否足够消耗 2. 扣除 3. 刷新奖励加奖励 4. 刷新
							 */
							ArrayList<Cost> cost = new ArrayList<Cost>();
							// Filled by checkCosts with the shortfall; it is read only on the
							// failure branch.
							Cost costNotEnough = new Cost();
							CostAndRewardAndSync crsForCost = new CostAndRewardAndSync();
							// A single-entry list built from the activity's refresh cost item id
							// and count.
							cost.add(new Cost(activity.get_RefreshCost().get_id(), activity.get_RefreshCost().get_count()));
							// 1.检查是否足够消耗
							if (!CostAndRewardManager.checkCosts(playerNode, cost, cd, 19001, costNotEnough)) {
								// 3.1 刷新所需的消耗不足, 进行错误处理,把 notEnough 填入同步结构中
								crsForClient.setNotEnoughCost(costNotEnough);
								// 3.2 把消耗与奖励同步返回给客户端
								refreshSRes.setCostAndRewardAndSync(crsForClient.toProtobuf());
								// On this branch nothing is deducted, refreshed, rewarded or
								// saved.
								desc = 10682677;
							} else {
								// 2. 扣除
								crsForCost.setCosts(cost);
								// Deduction follows the successful check while still under the
								// player lock, so no other holder of that lock can change the
								// balance in between; 19001 is the same source value passed to
								// checkCosts and addReward.
								CostAndRewardManager.consumeCosts(playerNode, cost, cd, 19001, 0, 0);
								// crsForCost holds the deducted costs and is merged in so the
								// client sees what was taken.
								crsForClient.megerCostAndRewardAndSync(crsForCost);

								// 3. 刷新需要的东西
								ZentiaUtil.playerRefresh(playerNode, zn, activity, cd);
								// 2. 奖励
								Reward reward = new Reward();
								// The reward is built from the activity's configured refresh
								// reward, added to the player, then merged into crsForClient next
								// to the costs.
								reward.fromClientServerCommon(activity.get_RefreshReward());
								CostAndRewardAndSync crsGetReward = new CostAndRewardAndSync();
								CostAndRewardManager.addReward(playerNode, reward, cd, 19001);
								crsGetReward.mergeReward(reward);
								crsForClient.megerCostAndRewardAndSync(crsGetReward);
								// 3.2 把消耗与奖励同步返回给客户端
								refreshSRes.setCostAndRewardAndSync(crsForClient.toProtobuf());

								// 4. 返回数据
								List<CommonProtocols.ZentiaExchange> exs = new ArrayList<>();
								// Read after playerRefresh, so the response carries the newly
								// refreshed list.
								for (ZentiaExchange ex : playerZentia.getZentiaExchanges()) {
									exs.add(ex.toProtoBuf(zn));
								}
								refreshSRes.addAllZentiaExchanges(exs);

								// Saved only on the paid branch, while the lock is still held,
								// after the cost, refresh and reward have all been applied.
								ZentiaDB.updateZentia(playerNode);
							}
						}
					}
				}
			} else {
				desc = 3342645;
			}
		} finally {
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		refreshSRes.setResult(desc);
		// Runs on every path and replaces any sync set inside the branches with the same object's
		// current content; after an early failure that content is empty.
		refreshSRes.setCostAndRewardAndSync(crsForClient.toProtobuf());

		protocol.setProtoBufMessage(refreshSRes.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
