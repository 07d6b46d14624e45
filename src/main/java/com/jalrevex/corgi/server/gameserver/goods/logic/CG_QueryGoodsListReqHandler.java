/*
 * Answers a client's goods-list query for the requesting player. The handler reads the request,
 * registers its callback for error replies, and under the player lock checks that the player node
 * and its info exist and that function 5 is open for the player. When all checks pass,
 * GoodsBuildUtil.buildAndGetRefreshTime fills the goods list and the next refresh time, and the
 * shop observers are notified; otherwise an error code is recorded. The reply carries the
 * request's callback and the result code, and it is sent back to the same client after the lock is
 * released.
 */
package com.jalrevex.corgi.server.gameserver.goods.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.MelaleucaFloorConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.goods.util.GoodsBuildUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryGoodsListReqHandler extends MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryGoodsListReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol message) {

		logger.info("recv CG_QueryGoodsListReq, playerId = {}", clientNode.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_QueryGoodsListReq p = (GameProtocolsForClient.CG_QueryGoodsListReq) message.getProtoBufMessage();
		/**
		 * 定义协议异常时给客户端回包的接口。传入参数为接收到协议中的"callback"字段;若不定
		 * 义本句则协议异常不给客户端回包
		 */
		super.setExceptionCallbackForClient(p.getCallback());
		/**
		 * 设定回包时传输服务发送句柄
		 */
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryGoodsListRes.Builder resultBuilder = GameProtocolsForClient.GC_QueryGoodsListRes.newBuilder();
		resultBuilder.setCallback(p.getCallback());
		// The reply is created before any check so that success and failure paths send the same
		// message type.
		Protocol resultMsg = new Protocol(196670);

		int playerID = clientNode.getClientUID().getPlayerID();
		// Default result code, kept on the success path; each failed check below replaces it with
		// an error code.
		int result = 1245246;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerID);
		PlayerNode playerNode = null;

		// The lock covers the whole read-and-build step, because buildAndGetRefreshTime writes
		// into the player's unique goods data; the finally block releases it even if building
		// throws.
		ServerDataGS.playerManager.lockPlayer(playerID);
		try {
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerID);
			if (playerNode != null) {
				if (playerNode.getPlayerInfo() != null) {
					if (!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 5)) {
						result = 16973947;
					}else {

						MelaleucaFloorConfig melaleucaFloorCfg = cd.get_MelaleucaFloorConfig();
						resultBuilder.setIsMelaleucaShopOpen(melaleucaFloorCfg.get_IsMelaleucaShopOpen());
						ArrayList<CommonProtocols.Goods> goodsList = new ArrayList<CommonProtocols.Goods>();
						// goodsList is filled in place by the call, and the value it returns
						// becomes the next refresh time.
						resultBuilder.setNextRefreshTime(GoodsBuildUtil.buildAndGetRefreshTime(playerNode, cd, goodsList));
						
						resultBuilder.addAllGoods(goodsList);
						
						// 此处通知商店数据observer,刷新一次商店数据
						playerNode.getPlayerInfo().getAssisantData().getShop().notifyObservers();

					}
				} else {
					// A missing player info gives the same error code as a missing player node.
					result = 2293822;
				}
			} else {

				result = 2293822;
			}
		} finally {
			ServerDataGS.playerManager.unlockPlayer(playerID);
		}

		// The result is set and sent only after the lock is released, so sending never holds the
		// player lock.
		resultBuilder.setResult(result);
		resultMsg.setProtoBufMessage(resultBuilder.build());
		/**
		 * 使用"ServerDataGS.transmitter"将协议结构转发到对应的用户。其中必须指明要转发内容的接
		 * 收方"clientNode"
		 */
		ServerDataGS.transmitter.sendToClient(clientNode, resultMsg);

		/**
		 * 终止处理,进行过本句调用后此条协议在处理过程中后续所有步骤将不再执行
		 */

		return HandlerAction.TERMINAL;
	}

}
