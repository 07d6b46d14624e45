/*
 * Answers a request to query the beast exchange shop with a bare result code: the player id comes
 * from the sender's client UID, the only lookup is whether the player manager holds that player,
 * and the response goes back to the sender with the request's callback, leaving all state as it
 * was.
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
 * Neither the beast config nor a beast's record holds anything for the beast exchange shop, so a player found
 * gets the function-not-open code (3342825), a missing one the load-player code.
 */
public class CG_QueryBeastExchangeShopReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryBeastExchangeShopReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		int playerId = sender.getClientUID().getPlayerID();
		logger.info("recv CG_QueryBeastExchangeShopReq, playerId = {}", playerId);
		GameProtocolsForClient.CG_QueryBeastExchangeShopReq request = (GameProtocolsForClient.CG_QueryBeastExchangeShopReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		// Both the exception callback and the transmitter are set on the base handler before the
		// lookup and the reply.
		super.setTransmitter(ServerDataGS.transmitter);

		int result = ServerDataGS.playerManager.getPlayerNode(playerId) == null ? 4391401 : 3342825;
		Protocol res = new Protocol(197097);
		res.setProtoBufMessage(GameProtocolsForClient.GC_QueryBeastExchangeShopRes.newBuilder().setResult(result).setCallback(request.getCallback()).build());
		ServerDataGS.transmitter.sendToClient(sender, res);
		// TERMINAL is returned whichever of the two codes was sent.
		return HandlerAction.TERMINAL;
	}
}
