/*
 * Handles a client request to convert the player's seven-eleven gift by a convert type, while the
 * player is locked. It checks the global show flag, then the player node and its info, then the
 * player's gift config, then whether the activity is active. Each failed check sets its own result
 * code. Only when all of them pass does it call the gift manager with NUMBER_CONVERT. If the
 * manager returns the handler's starting result, the reply carries cost and reward data for type 1
 * or an exchange code for type 2, and the type is saved on the player's temporary gift. The reply
 * always goes out after the unlock, with the request's callback and the final result.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.SevenElevenGiftConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.Logic_SevenElevenGifts;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftExchangeCode;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_NumberConvertHandler extends MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(GameProtocolsForClient.CG_NumberConvertReq.class);
	private Logic_SevenElevenGifts logic_SevenElevenGifts;

	public CG_NumberConvertHandler(Logic_SevenElevenGifts logic_SevenElevenGifts) {
		this.logic_SevenElevenGifts = logic_SevenElevenGifts;
	}

	@Override
	public HandlerAction handleClientMessage(ClientNode node, Protocol msg) {
		logger.info("recv CG_NumberConvertHandler... , playerId = {}", node.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_NumberConvertReq message =
				(GameProtocolsForClient.CG_NumberConvertReq)msg.getProtoBufMessage();
		setExceptionCallbackForClient(message.getCallback());
		setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_NumberConvertRes.Builder response = GameProtocolsForClient.GC_NumberConvertRes.newBuilder();

		int playerId = node.getClientUID().getPlayerID();
		int convertType = message.getConvertType();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		// The result starts at the value the manager's return is later compared with, and each
		// failed check overwrites it, so the reply tells which check stopped the request.
		int result = 1245661;
		
		PlayerNode playerNode = null;
		
		// The lock covers every read and write on the player's node, and the finally block
		// releases it on every path, including exceptions, before the reply is sent.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			// When the show flag is off, no player data is read at all.
			if (!BaseInfoConfigMgr.getInstance().getCfg().isShowSevenElevenGift())
			{
				result = 11731421;
			}
			else
			{
				// 获取player信息
				if (null == (playerNode = ServerDataGS.playerManager.getPlayerNode(playerId)) || playerNode.getPlayerInfo() == null)
				{
					result = 2294237;
				}
				else
				{
					SevenElevenGiftConfig giftConfig = cd.get_SevenElevenGiftConfig();
					// 获取7/11礼包的配置
					if (giftConfig == null)
					{
						result = 3342811;
					}
					// 检查活动是否激活
					else if (!logic_SevenElevenGifts.isActivityActivate(cd.get_SevenElevenGiftConfig().get_ActivityId(), playerNode))
					{
						result = 4391389;
					}
					else
					{
						CommonProtocols.SevenElevenGift.Builder giftBuilder = CommonProtocols.SevenElevenGift.newBuilder();
						giftBuilder.setConvertType(convertType);
						// The manager fills this holder with the conversion's cost, reward or
						// exchange code. An empty device id, position -1 and a null gift are
						// passed because this request carries none of them.
						SevenElevenGiftExchangeCode segExchangeCode = new SevenElevenGiftExchangeCode();
						result = SevenElevenGiftMgr.getInstance().doSevenElevenGift(playerId, "", -1, convertType, null, segExchangeCode,
								SevenElevenGiftMgr.SevenElevenGiftType.NUMBER_CONVERT);
						// On any other result, the gift is still attached with only its convert
						// type set, and observers are still notified.
						if(result == 1245661)
						{
							// Types 1 and 2 are checked separately, so any other type leaves the
							// gift holding just the convert type.
							if (convertType == 1)
							{
								giftBuilder.setCostAndRewardAndSync(segExchangeCode.getCostAndRewardAndSync().toProtobuf());
								giftBuilder.setReward(segExchangeCode.getReward().toProtobuf());
							}
							if (convertType == 2)
								giftBuilder.setExchangeCode(segExchangeCode.getExchangCode());
							
							// This updates the temporary gift that the query and turn handlers
							// install with setTempSsevenElevenGift.
							playerNode.getPlayerInfo().getTempSsevenElevenGift().setConvertType(convertType);
						}
						response.setSevenElevenGift(giftBuilder.build());
						playerNode.getPlayerInfo().getAssisantData().getSevenElevenGift().notifyObservers();
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// A -1 from the manager is replaced by this handler's own code, so the reply never carries
		// -1.
		if (result == -1)
		{
			result = 5439965;
		}

		response.setResult(result);
		response.setCallback(message.getCallback());
		ServerDataGS.transmitter.sendToClient(node, 197085, response.build());
		return HandlerAction.TERMINAL;
	}

}
