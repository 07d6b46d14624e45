/*
 * Grants a month card to a player at another server's request. The work runs under the player's
 * lock. The reply carries one of three codes: success; server error, when the player node or its
 * info is missing or anything throws; or refusal, when MonthCardManager says the card cannot be
 * added. The reply is sent after the lock is released, always with the callback echoed.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.monthcard.data.MonthCardManager;
import com.jalrevex.gamedata.player.PlayerNode;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_AddMonthCardReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_AddMonthCardReqHandler.class);
	
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.info("Sync_XG_AddMonthCardReqHandler");
		ServersProtocolsForServer.Sync_XG_AddMonthCardReq req = (ServersProtocolsForServer.Sync_XG_AddMonthCardReq) message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_GX_AddMonthCardRes.Builder builder = ServersProtocolsForServer.Sync_GX_AddMonthCardRes.newBuilder();
		
		int playerId = req.getPlayerId();
		// The player's own config is fetched before the lock and used for both the check and the
		// purchase.
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		
		// 添加成功
		int result = 548880;

		// Locking just before the try pairs this lock with the unlock in finally. The eligibility
		// check and the purchase then run under one lock, so other locked work on this player
		// cannot slip in between them.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if(playerNode == null || playerNode.getPlayerInfo() == null )
			{
				// 服务器错误
				result = 548881;
			}
			else
			{
				long currTimeMillis = System.currentTimeMillis();
				// The requested card id is passed as the business id, and one timestamp is taken
				// for the whole purchase.
				int businessId = req.getCardId();

				if (MonthCardManager.isCouldAddMonth(cd, playerNode, businessId))
				{
					MonthCardManager.buyAndUpdateMonthCard(cd, playerNode, businessId, currTimeMillis);
				}
				else
				{
					// 不允许添加该月卡
					result = 548882;
				}
			}
		}
		catch (Exception e)
		{
			// An exception thrown part way through the purchase is still reported as a server
			// error, whatever state it left behind.
			result = 548881;
			logger.error("\n {}", ExceptionUtils.getStackTrace(e));
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setCallback(req.getCallback());
		builder.setResult(result);
		// The reply is sent outside the lock, so the player is not held locked during network I/O.
		ServerDataGS.transmitter.sendToServer(sender, 547106, builder.build());
		return HandlerAction.TERMINAL;
	}
}
