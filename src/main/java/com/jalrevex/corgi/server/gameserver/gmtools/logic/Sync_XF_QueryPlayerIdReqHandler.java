/*
 * Looks up a player id by name through PlayerDB and returns it to the requesting server, with the
 * callback echoed. The result is always the success code: whatever queryPlayerId returns for an
 * unknown name is passed on as the id, so the caller must judge it.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerDB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * [消息处理器]
 */
public class Sync_XF_QueryPlayerIdReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Sync_XF_QueryPlayerIdReqHandler.class);

	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		logger.info("Sync_XF_QueryPlayerIdReqHandler");
		
		ServersProtocolsForServer.Sync_XF_QueryPlayerIdReq request = (ServersProtocolsForServer.Sync_XF_QueryPlayerIdReq)message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_FX_QueryPlayerIdRes.Builder builder = ServersProtocolsForServer.Sync_FX_QueryPlayerIdRes.newBuilder();	
		// 查询成功
		int result = 544869;
		
		// The name is passed on exactly as received, with no trim and no empty check.
		String playerName = request.getPlayerName();
		int playerId = PlayerDB.queryPlayerId(playerName);
		builder.setPlayerId(playerId);		
		builder.setCallback(request.getCallback());
		builder.setResult(result);
		
		ServerDataGS.transmitter.sendToServer(sender, -544887, builder.build());
		return HandlerAction.TERMINAL;
	}
}
