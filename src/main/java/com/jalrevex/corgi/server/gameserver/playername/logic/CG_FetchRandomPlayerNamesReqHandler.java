/*
 * Answers a client request for random player-name suggestions. The handler reads the caller's
 * player id and asks NameManager for names for that id. It always sends one reply, carrying the
 * request's callback so the client can match it. An empty list turns the reply into an error code
 * with no names; otherwise the default code is kept and the names are attached.
 */
package com.jalrevex.corgi.server.gameserver.playername.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.name.NameManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_FetchRandomPlayerNamesReqHandler extends MessageHandler
{
	private static Logger logger = LoggerFactory.getLogger(CG_FetchRandomPlayerNamesReqHandler.class);

	public HandlerAction handleClientMessage(ClientNode client, Protocol protocol)
	{	
		logger.info("recv CG_FetchRandomPlayerNamesReq, playerId = {}", client.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_FetchRandomPlayerNamesReq message = (GameProtocolsForClient.CG_FetchRandomPlayerNamesReq)protocol.getProtoBufMessage();
		GameProtocolsForClient.GC_FetchRandomPlayerNamesRes.Builder response = GameProtocolsForClient.GC_FetchRandomPlayerNamesRes.newBuilder();
		
		// Registered before any work so that an exception raised later in the handler can still be
		// reported to the client under this request's callback.
		super.setExceptionCallbackForClient(message.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		int result = 1245311;
		final int playerId = client.getClientUID().getPlayerID();
		ArrayList<String> names = NameManager.getInstance().getRandomPlayerNames(playerId);		
		// Only an empty list changes the result code; any non-empty list is passed through as
		// returned.
		if (names.size() == 0)
		{
			result = 2293887;
		}
		else if (names.size() > 0)
		{
			response.addAllPlayerNames(names);
		}
		
		response.setCallback(message.getCallback());
		response.setResult(result);
		ServerDataGS.transmitter.sendToClient(client, 196735, response.build());
		return HandlerAction.TERMINAL;
	}
}
