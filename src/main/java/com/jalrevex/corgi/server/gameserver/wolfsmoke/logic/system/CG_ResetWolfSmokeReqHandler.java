/*
 * Handles a client request to reset the player's wolf smoke progress, all under a single player
 * lock. It checks in turn the player, the config, the open limit, that the player has joined, and
 * that resets remain; the first check that fails sets the result code. On success it resets
 * through WolfSmokeMgr, reports the stage, next reset time and reset and failure counts, and
 * notifies the observers of the assistant's wolf smoke entry. The response is sent after
 * unlocking, whatever the outcome.
 */
package com.jalrevex.corgi.server.gameserver.wolfsmoke.logic.system;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.WolfSmokeConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeData;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.data.WolfSmokeMgr;
import com.jalrevex.corgi.server.gameserver.wolfsmoke.util.WolfSmokeUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_ResetWolfSmokeReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_ResetWolfSmokeReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_ResetWolfSmokeReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_ResetWolfSmokeReq req = (GameProtocolsForClient.CG_ResetWolfSmokeReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());

		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_ResetWolfSmokeRes.Builder res = GameProtocolsForClient.GC_ResetWolfSmokeRes.newBuilder();
		Protocol resP = new Protocol(196828);
		res.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();
		// Every later check overwrites this starting value on failure; the reset runs only if all
		// checks leave it unchanged.
		int errorCode = 1245404;

		ConfigDatabase config = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;

		ServerDataGS.playerManager.lockPlayer(playerId);

		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);

			if (playerNode == null || playerNode.getPlayerInfo() == null)
				errorCode = 2293980;
			else
			{
				WolfSmokeConfig wolfSmokeConfig = config.get_WolfSmokeConfig();
				if (wolfSmokeConfig == null)
					errorCode = 3342556;
				else
				{
					int isFunctionOpen = WolfSmokeUtil.satisfyOpenLimit(config, playerNode);

					if (isFunctionOpen != 0)
						errorCode = isFunctionOpen;
					else
					{
						// The refresh runs before isJoin and the reset count are read, so those
						// checks see the refreshed state.
						WolfSmokeUtil.refreshWolfSmoke(playerNode, wolfSmokeConfig);
						
						WolfSmokeData wolfSmokeData = playerNode.getPlayerInfo().getWolfSmokeData();
						// isJoin is set before the join check, so a player who has not joined
						// still receives it along with the failure code.
						res.setIsJoin(wolfSmokeData.isJoin());
						
						if (!wolfSmokeData.isJoin())
							errorCode = 4391132;
						else
						{
							if (!WolfSmokeUtil.hasResetTimes(config, playerNode))
								errorCode = 5439708;
							else
							{
								// The WolfInfo fields below are read after resetWolf, so they
								// report the state after the reset.
								WolfSmokeMgr.resetWolf(playerNode, wolfSmokeConfig);

								// The next refresh time is derived from the current time and the
								// last system reset time.
								long nextSystemResetTime = ServerUtil.getNextRefreshTime(System.currentTimeMillis(), wolfSmokeData.getLastSystemResetTime());
								
								CommonProtocols.WolfInfo.Builder wolfInfo = CommonProtocols.WolfInfo.newBuilder();
								wolfInfo.setStageId(wolfSmokeData.getStageId(wolfSmokeConfig));
								wolfInfo.setNextResetTime(nextSystemResetTime);
								wolfInfo.setAlreadyResetTimes(wolfSmokeData.getResetTimes());
								wolfInfo.setAlreadyFailedTimes(wolfSmokeData.getFailedTimes());
								
								// Observers are notified only after a successful reset, while the
								// player lock is still held.
								playerNode.getPlayerInfo().getAssisantData().getWolfSmoke().notifyObservers();
								
								res.setWolfInfo(wolfInfo.build());
							}
						}
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		// This runs on every path, so the client always gets a reply with its callback and result
		// code.
		res.setResult(errorCode);
		resP.setProtoBufMessage(res.build());
		ServerDataGS.transmitter.sendToClient(sender, resP);

		return HandlerAction.TERMINAL;
	}
}
