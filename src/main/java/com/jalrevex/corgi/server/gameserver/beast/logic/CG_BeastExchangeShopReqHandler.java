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
 * gets the function-not-open code (3342827), a missing one the load-player code.
 */
public class CG_BeastExchangeShopReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_BeastExchangeShopReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		int playerId = sender.getClientUID().getPlayerID();
		logger.info("recv CG_BeastExchangeShopReq, playerId = {}", playerId);
		GameProtocolsForClient.CG_BeastExchangeShopReq request = (GameProtocolsForClient.CG_BeastExchangeShopReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		int result = ServerDataGS.playerManager.getPlayerNode(playerId) == null ? 4391403 : 3342827;
		Protocol res = new Protocol(197099);
		res.setProtoBufMessage(GameProtocolsForClient.GC_BeastExchangeShopRes.newBuilder().setResult(result).setCallback(request.getCallback()).build());
		ServerDataGS.transmitter.sendToClient(sender, res);
		return HandlerAction.TERMINAL;
	}
}
