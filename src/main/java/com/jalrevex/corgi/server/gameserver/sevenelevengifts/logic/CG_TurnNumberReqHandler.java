/*
 * Handles a request to turn one digit position of the player's seven-eleven gift for a device.
 * Everything runs under the player's lock. The handler checks the show flag, a non-empty device
 * id, the player node, the gift config, the active activity, and the player's level against the
 * level the config sets for that position. Only then does it call the manager with TURN_NUMBER,
 * filling a fresh gift that becomes the player's temporary gift. If the manager returns the
 * handler's starting result, the turned number is sent back.
 */
package com.jalrevex.corgi.server.gameserver.sevenelevengifts.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.SevenElevenGiftConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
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

public class CG_TurnNumberReqHandler extends MessageHandler {
	private static final Logger logger = LoggerFactory.getLogger(CG_TurnNumberReqHandler.class);
	private Logic_SevenElevenGifts logic_SevenElevenGifts;

	public CG_TurnNumberReqHandler(Logic_SevenElevenGifts logic_SevenElevenGifts) {
		this.logic_SevenElevenGifts = logic_SevenElevenGifts;
	}

	@Override
	public HandlerAction handleClientMessage(ClientNode node, Protocol msg) {
		logger.info("recv CG_TurnNumberReqHandler..., playerId = {}", node.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_TurnNumberReq message =
				(GameProtocolsForClient.CG_TurnNumberReq)msg.getProtoBufMessage();
		setExceptionCallbackForClient(message.getCallback());
		setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_TurnNumberRes.Builder response = GameProtocolsForClient.GC_TurnNumberRes.newBuilder();

		// The position both selects the digit's config entry for the level check and is passed on
		// to the manager.
		int position = message.getPosition();
		String deviceId = message.getDeviceId();
		int playerId = node.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		// This starting value is what the manager's return is compared with, and each failed check
		// overwrites it.
		int result = 1245659;
		// Unlike the query handler, the show flag and device id checks also run inside the lock.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = null;
			// 活动是否开启
			if (!BaseInfoConfigMgr.getInstance().getCfg().isShowSevenElevenGift())
			{
				result = 11731419;
			}
			else if(deviceId == null || deviceId.equals(""))
				result = 4391387;
			else
			{	
				// 获取player信息
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null)
				{
					result = 2294235;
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
						result = 5439963;
					}
					else
					{
						// Example: if the position requires level 20, a level 19 player gets
						// 7537115 and the manager is never called, while a level 20 player passes.
						int needLevel = giftConfig.GetnumberPositionByType(position).get_NeedLevel();
						if (playerNode.getGamePlayer().getLevel() < needLevel)
						{
							result = 7537115;
						}
						else
						{
							// The manager fills this gift, and it replaces the player's temporary
							// gift whatever result comes back.
							SevenElevenGift gift = new SevenElevenGift();
							result = SevenElevenGiftMgr.getInstance().doSevenElevenGift(playerId, deviceId, position, 0,
									gift, null, SevenElevenGiftMgr.SevenElevenGiftType.TURN_NUMBER);
							if(gift != null)
								playerNode.getPlayerInfo().setTempSsevenElevenGift(gift);
							if (result == 1245659)
							{
								response.setNumber(gift.getTurnNumber());
							}
							// Observers are notified only once the manager has run; any earlier
							// failed check skips the notification.
							playerNode.getPlayerInfo().getAssisantData().getSevenElevenGift().notifyObservers();
						}
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}


		// A manager result of -1 becomes this handler's own code, so the client never receives -1.
		if (result == -1)
		{
			result = 6488539;
		}

		response.setResult(result);
		response.setCallback(message.getCallback());
		ServerDataGS.transmitter.sendToClient(node, 197083, response.build());
		return HandlerAction.TERMINAL;
	}

}
