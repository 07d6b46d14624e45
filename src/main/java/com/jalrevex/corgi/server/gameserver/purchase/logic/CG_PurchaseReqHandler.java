/*
 * Handles a client's purchase request: it picks a starting result code from the month card id,
 * then, under the player's lock, checks that normal purchase is enabled, the player is loaded and
 * the commodity has a sub-good at index 0, and passes the order to
 * ChannelPurchase.channelCallbackPurchase. A reply goes out here only when one of those checks
 * fails.
 */
package com.jalrevex.corgi.server.gameserver.purchase.logic;

import ClientServerCommon.AppleGoodConfig;
import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.purchase.data.ChannelPurchase;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户端通知给 game服，购买 钻石购买
 */

public class CG_PurchaseReqHandler extends MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(CG_PurchaseReqHandler.class);
	// 后台订单号序列号，始终自增
	static AtomicInteger orderSequence = new AtomicInteger();
	static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message) {
		GameProtocolsForClient.CG_ApplePurchaseReq request = (GameProtocolsForClient.CG_ApplePurchaseReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		// 决定什么时候通过 transmitter 发送对象
		super.setTransmitter(ServerDataGS.transmitter);

		// 初始化一个返回对象
		GameProtocolsForClient.GC_ApplePurchaseRes.Builder applePurchaseRes = GameProtocolsForClient.GC_ApplePurchaseRes.newBuilder();
		applePurchaseRes.setCallback(request.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Stays 0 when the month card id string fails to parse, which then selects the
		// non-month-card starting code below.
		int monthCardId = 0;
		try {
		    monthCardId = Integer.parseInt(request.getMonthCardId());
		} catch (Exception e) {
		    logger.error("Exception : {}" + e.getMessage());
		}

		logger.info("receive CG_PurchaseReqHandler palyerID:{}, monthCardId={}, hasrepeit={}", playerId, monthCardId,
				request.hasReceipt());

		int result = 0;
	
	

		// These two starting codes mark the path where the order is handed on; the check after the
		// finally block suppresses the reply for either of them.
		if (monthCardId != 0) {
			result = 10682560;
		} else {
			result = 1245376;
		}

		ServerDataGS.playerManager.lockPlayer(playerId);

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		try {
			if (!BaseInfoConfigMgr.getInstance().getCfg().isNormalPurchase()) {
				result = 6488256;
			} else {

				PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (null == playerNode || playerNode.getPlayerInfo() == null) {
					result = 9633984;
				} else {

					// The counter is shared across calls and incremented atomically, so two orders
					// in the same second still get different ids; with the counter at 41 the id
					// ends in 42.
					String orderId = "Local" + format.format(new Date()) + Integer.toString(orderSequence.incrementAndGet()); // 本地订单号比较简单

					AppleGoodConfig appleGoodConf = cd.get_AppleGoodConfig();

					int channelId = sender.getClientUID().getChannelId();

					AppleGoodConfig.GoodInfo goodconf = appleGoodConf.GetGoodInfoById(request.getCommodityID());
					if (goodconf == null) {
						result = 8585408;
					} else {
						AppleGoodConfig.SubGoodInfo subGoodInfo = appleGoodConf.GetSubGoodInfoById(goodconf.get_goodId(), 0);
						if (subGoodInfo == null) {
							result = 8585408;
						} else
							try {
								// Read by position against the server callback handler's call, the
								// arguments here are channelId as text for channelUniqueId, the
								// sub-good cost as money, device type 0, account type 1, manual 1,
								// the month card id as business id, and empty market channel,
								// purchase channel and remark.
								ChannelPurchase.channelCallbackPurchase(
								        request.getCallback(),
										cd, 
										playerNode, 
										orderId,
										channelId + "",
										subGoodInfo.get_costRMB(), 
										0, 
										1,
										channelId,
										1, 
										UUID.randomUUID().toString(),
										monthCardId, 
										"", "", "");
							} catch (Exception e) {
								// Exceptions are only logged; result keeps its starting code, so
								// no reply is sent from this handler.
								logger.error("purchase {}" + ExceptionUtils.getStackTrace(e));
							}
					}

				}
			}

		} finally {

			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		if (result != 10682560
				&& result != 1245376) {
			applePurchaseRes.setResult(result);

			ServerDataGS.transmitter.sendToClient(sender, 196800,
					applePurchaseRes.build());
		}

		return HandlerAction.TERMINAL;
	}

}
