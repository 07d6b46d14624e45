/*
 * Answers a client's request for the Zentia exchange list. Under the player lock it runs checks in
 * a fixed order (Zentia config present, function open, activity started, activity entry found for
 * the manager's current activity number, player level, player's activity open), and the first that
 * fails sets the result code. Only when all pass does it sync the player's activity state, run
 * systemRefresh, and fill the response with the player's exchanges, the refresh cost, both
 * descriptions and flow messages. The response is sent after the lock is released, with the
 * request's callback and the result code.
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
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaActivityUtil;
import com.jalrevex.corgi.server.gameserver.zentia.util.ZentiaUtil;
import com.jalrevex.gamedata.player.PlayerNode;
import com.jalrevex.gamedata.player.costandreward.Cost;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryZentiaReqHandler extends MessageHandler {

	private static final Logger logger = LoggerFactory.getLogger(CG_QueryZentiaReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message) {
		logger.info("recv CG_QueryZentiaReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryZentiaReq req = (GameProtocolsForClient.CG_QueryZentiaReq) message.getProtoBufMessage();
		// Set before any work, so the callback and transmitter are already in place for the base
		// handler even if a later step throws.
		this.setExceptionCallbackForClient(req.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryZentiaRes.Builder querySRes = GameProtocolsForClient.GC_QueryZentiaRes.newBuilder();
		// The protocol is created up front with the response's message id; its body is attached
		// only after all checks finish.
		Protocol protocol = new Protocol(196913);
		querySRes.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Default result code; it reaches the client only when every check below passes, because
		// each failing branch overwrites it with its own code.
		int desc = 1245489;

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		// lockPlayer sits outside the try, so the finally only unlocks a lock that was actually
		// taken, even if a check throws.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try {
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode != null && playerNode.getPlayerInfo() != null) {
				// 1. config check
				ZentiaConfig zn = cd.get_ZentiaConfig();
				if (zn == null) {
					desc = 4391217;
				} else if (!ZentiaUtil.isFunctionOpen(cd)) {
					desc = 6488369;
				} else if (!ZentiaActivityUtil.isActivityStart()) {
					desc = 7536945;
				} else {
					// The entry is chosen by the server-wide activity number from ZentiaMgr, which
					// isActivityStart has just shown is not -1.
					ZentiaConfig.ZentiaActivity activity = zn.GetZentiaActivityByActivityNum(
							ZentiaMgr.getInstance().getActivityNum());
					if (activity == null) {
						desc = 5439793;
					} else if (!ZentiaUtil.isLevelEnough(playerNode, activity)) {
						desc = 8585521;
					} else {
						ZentiaData playerZentia = playerNode.getPlayerInfo().getZentiaData();
						// Brings the player's stored Zentia state in line with the current
						// activity before isActivityOpen and systemRefresh read it; here it runs
						// before the open check, while the refresh handler runs it after.
						ZentiaUtil.activityChange(playerNode, cd, true);
						int activityId = zn.get_ActivityId();
						if (!ZentiaActivityUtil.isActivityOpen(playerNode, activityId)) {
							desc = 9634097;
						} else {
							// systemRefresh runs before the exchanges are read, so the list sent
							// back includes any refresh it applies.
							ZentiaUtil.systemRefresh(playerNode, zn, activity, cd);

							List<CommonProtocols.ZentiaExchange> exs = new ArrayList<>();
							// Each stored exchange is converted with the same config section zn,
							// in the order getZentiaExchanges returns them.
							for (ZentiaExchange ex : playerZentia.getZentiaExchanges()) {
								exs.add(ex.toProtoBuf(zn));
							}
							querySRes.addAllZentiaExchanges(exs);

							// The cost is rebuilt from the activity config on each query, so the
							// client sees the same item id and count that the refresh handler
							// checks.
							querySRes.setRefreshCost(
									new Cost(activity.get_RefreshCost().get_id(), activity.get_RefreshCost().get_count())
											.toProtobuf());
							querySRes.setRefreshDesc(activity.get_RefreshDesc());
							querySRes.setZentiaDesc(activity.get_ZentiaDesc());

							// The number of flow messages requested comes from the config's
							// FlowMessageCount.
							querySRes.addAllFlowMessages(
									ZentiaMgr.getInstance().getFlowMessage(zn.get_FlowMessageCount()));
						}
					}
				}
			} else {
				desc = 3342641;
			}
		} finally {
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// Set outside the lock on every path, so a failed check still sends a response carrying
		// only the callback and this code.
		querySRes.setResult(desc);

		protocol.setProtoBufMessage(querySRes.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
