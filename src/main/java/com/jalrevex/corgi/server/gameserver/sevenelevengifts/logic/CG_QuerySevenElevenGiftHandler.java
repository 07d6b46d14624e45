/*
 * Answers a client's query for the player's seven-eleven gift state on a given device. The show
 * flag and a non-empty device id are checked without locking. The player node and the active
 * activity are checked under the player's lock. The manager then runs QUERY_GIFT and fills a fresh
 * SevenElevenGift, which becomes the player's temporary gift. If the manager returns the handler's
 * starting result, the reply carries the three digit positions and the convert flag, and, when a
 * conversion is recorded, its type, exchange code, reward and whether it happened on this server's
 * area.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.AreaData;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.Logic_SevenElevenGifts;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGift;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftMgr;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QuerySevenElevenGiftHandler extends MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(CG_QuerySevenElevenGiftHandler.class);
	private Logic_SevenElevenGifts logic_SevenElevenGifts;

	public CG_QuerySevenElevenGiftHandler(Logic_SevenElevenGifts logic_SevenElevenGifts) {
		this.logic_SevenElevenGifts = logic_SevenElevenGifts;
	}

	@Override
	public HandlerAction handleClientMessage(ClientNode node, Protocol msg) {
		logger.debug("recv CG_QuerySevenElevenGiftHandler..., playerId = {}", node.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_QuerySevenElevenGiftReq message =
				(GameProtocolsForClient.CG_QuerySevenElevenGiftReq)msg.getProtoBufMessage();
		setExceptionCallbackForClient(message.getCallback());
		setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QuerySevenElevenGiftRes.Builder response = GameProtocolsForClient.GC_QuerySevenElevenGiftRes.newBuilder();
		
		int playerId = node.getClientUID().getPlayerID();
		String deviceId = message.getDeviceId();
		// The config comes from the default database here, whereas the convert and turn handlers
		// read the player's own config through CfgDB.
		ConfigDatabase cd = ConfigDatabase.get_DefaultCfg();
		
		// This starting value is what the manager's return is compared with below, and each failed
		// check replaces it.
		int result = 1245657;
		// Both checks need no player data, so they run before the lock is taken.
		if (!BaseInfoConfigMgr.getInstance().getCfg().isShowSevenElevenGift())
		{
			result = 8585689;
		}
		else if(deviceId == null || deviceId.length() == 0)
		{
			result = 4391385;
		}
		else
		{
			PlayerNode playerNode = null;
			// The finally block releases this lock on every path, and the reply is sent only after
			// the release.
			ServerDataGS.playerManager.lockPlayer(playerId);
			try
			{
				if (null == (playerNode = ServerDataGS.playerManager.getPlayerNode(playerId)) || playerNode.getPlayerInfo() == null)
				{
					result = 2294233;
				}
				else if (!logic_SevenElevenGifts.isActivityActivate(cd.get_SevenElevenGiftConfig().get_ActivityId(), playerNode))
				{
					result = 5439961;
				}
				else
				{
					// The manager fills this gift. It is stored on the player before the result is
					// checked, so even a query that returns another result replaces the temporary
					// gift.
					SevenElevenGift gift = new SevenElevenGift();
					result = SevenElevenGiftMgr.getInstance().doSevenElevenGift(playerId, deviceId, -1, 0,
							gift, null, SevenElevenGiftMgr.SevenElevenGiftType.QUERY_GIFT);
					if(gift != null)
						playerNode.getPlayerInfo().setTempSsevenElevenGift(gift);
					if(result == 1245657)
					{
						response.setHandredPos(gift.getHundredPos());
						response.setDecadePos(gift.getDecadePos());
						response.setUnitPos(gift.getUnitPos());
						response.setCanSevenElevenConvert(gift.isCanSevenElevenConvert());
						// A nonzero convert type is treated as an earlier conversion, and only
						// then are the conversion details added to the reply.
						if(gift.getConvertType() != 0 )
						{
							CommonProtocols.SevenElevenGift.Builder giftBuilder = CommonProtocols.SevenElevenGift.newBuilder();
							giftBuilder.setConvertType(gift.getConvertType());
							giftBuilder.setExchangeCode(gift.getExchageCode());
							// The reward is set only when present, so a gift without a reward
							// still returns its type and exchange code.
							if (gift.getReward() != null)
								giftBuilder.setReward(gift.getReward().toProtobuf());
	
							response.setSevenElevenGift(giftBuilder.build());
							// The flag is true only when this server's area id equals the recorded
							// convert area. For example, area 3 against a convert area of 5 gives
							// false, while the area name is still sent.
							if (AreaData.getAreaId() == gift.getConvertArea())
								response.setIsConvertArea(true);
							else
								response.setIsConvertArea(false);
							
							response.setAreaName(gift.getConvertAreaName());
						}
					}
	
					// Observers are notified whatever result the manager returned.
					playerNode.getPlayerInfo().getAssisantData().getSevenElevenGift().notifyObservers();
				}
			}
			finally
			{
				ServerDataGS.playerManager.unlockPlayer(playerId);
			}
		}

		// A manager result of -1 is replaced by this handler's own code before sending.
		if (result == -1)
		{
			result = 6488537;
		}
		response.setCallback(message.getCallback());
		response.setResult(result);
		ServerDataGS.transmitter.sendToClient(node, 197081, response.build());
		return HandlerAction.TERMINAL;
	}
}
