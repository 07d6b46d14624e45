/*
 * Replies to another server whether a player id is online here. It judges only by whether the
 * player manager's node map contains the id. The reply carries one of two result codes and echoes
 * the request's callback, so the requester can match the answer to its question.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * [消息处理器]
 */
public class Sync_XF_CheckPlayerIdReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XF_CheckPlayerIdReqHandler.class);
	
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.debug(" Receive Sync_XF_CheckPlayerIdReqHandler begin");
		
		ServersProtocolsForServer.Sync_XF_CheckPlayerIdReq request = (ServersProtocolsForServer.Sync_XF_CheckPlayerIdReq) message.getProtoBufMessage();		
		ServersProtocolsForServer.Sync_FX_CheckPlayerIdRes.Builder checkPlayerIdRes = ServersProtocolsForServer.Sync_FX_CheckPlayerIdRes.newBuilder();
		// The callback is copied unchanged; without it the requester cannot pair this reply with
		// its request.
		checkPlayerIdRes.setCallback(request.getCallback());
		
		int playerId = request.getPlayerId();
		// 玩家不在线
		int result = 544884;
		
		// Any id without an entry in the node map, including an id that does not exist, keeps the
		// offline code.
		if (ServerDataGS.playerManager.getPlayerNodes().containsKey(playerId))
		{
			// 玩家在线
			result = 544883;
		}
		checkPlayerIdRes.setResult(result);
		ServerDataGS.transmitter.sendToServer(sender, -544901, checkPlayerIdRes.build());
		
		logger.debug("Sync_XF_CheckPlayerIdReqHandler Over");
		
		return HandlerAction.TERMINAL;
	}
}
