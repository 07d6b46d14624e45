/*
 * Replies to a client's equip-beast-part request with a result code and nothing else: the handler
 * reads the player id from the sender, checks whether the player manager holds that player, picks
 * one of two fixed codes, and sends the response back to the same sender without changing any
 * player or beast state.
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
 * Neither the beast config nor a beast's record holds anything for equipping beast parts, so a player found
 * gets the function-not-open code (3342819), a missing one the load-player code.
 */
public class CG_EquipBeastPartReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_EquipBeastPartReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		int playerId = sender.getClientUID().getPlayerID();
		logger.info("recv CG_EquipBeastPartReq, playerId = {}", playerId);
		// If the protobuf body is of another type, this cast throws before any response is built.
		GameProtocolsForClient.CG_EquipBeastPartReq request = (GameProtocolsForClient.CG_EquipBeastPartReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		int result = ServerDataGS.playerManager.getPlayerNode(playerId) == null ? 4391395 : 3342819;
		Protocol res = new Protocol(197091);
		// The request's callback is copied unchanged into the response.
		res.setProtoBufMessage(GameProtocolsForClient.GC_EquipBeastPartRes.newBuilder().setResult(result).setCallback(request.getCallback()).build());
		ServerDataGS.transmitter.sendToClient(sender, res);
		return HandlerAction.TERMINAL;
	}
}
