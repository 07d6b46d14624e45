/*
 * Answers a client's beast level-up request without changing any state. It only checks whether the
 * player manager holds the player, then sends back a result code together with the request's
 * callback.
 */
package com.jalrevex.corgi.server.gameserver.beast.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Neither the beast config nor a beast's record holds anything for beast level-ups, so a player found
 * gets the function-not-open code (3342821), a missing one the load-player code.
 */
public class CG_BeastLevelUpReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_BeastLevelUpReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		int playerId = sender.getClientUID().getPlayerID();
		logger.info("recv CG_BeastLevelUpReq, playerId = {}", playerId);
		GameProtocolsForClient.CG_BeastLevelUpReq request = (GameProtocolsForClient.CG_BeastLevelUpReq) message.getProtoBufMessage();
		// Hands the request's callback and the transmitter to the handler base before the reply is
		// built.
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		// A player the manager does not return gets the first code, and any player it does return
		// gets the second. No level, cost or config check is reached either way.
		int result = ServerDataGS.playerManager.getPlayerNode(playerId) == null ? 4391397 : 3342821;
		Protocol res = new Protocol(197093);
		// The reply carries the request's own callback back to the client.
		res.setProtoBufMessage(GameProtocolsForClient.GC_BeastLevelUpRes.newBuilder().setResult(result).setCallback(request.getCallback()).build());
		ServerDataGS.transmitter.sendToClient(sender, res);
		// TERMINAL ends handling of this message here.
		return HandlerAction.TERMINAL;
	}
}
