/*
 * Handles a GM request that searches player names by a partial name. It returns every matching id
 * and name pair to the sending server, along with the request's callback.
 */
package com.jalrevex.corgi.server.gameserver.gmtools.logic;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.core.ServerNode;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.protocol.ServersProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.gamedata.player.PlayerDB;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Sync_XG_FuzzyQueryPlayerNameReqHandler extends MessageHandler {

	private static final Logger logger = LoggerFactory.getLogger(Sync_XG_FuzzyQueryPlayerNameReqHandler.class);
	@Override
	public HandlerAction handleServerMessage(ServerNode sender, Protocol message) 
	{
		logger.info("Sync_XG_FuzzyQueryPlayerNameReqHandler");
		
		/*
		 * 获取请求
		 */
		ServersProtocolsForServer.Sync_XG_FuzzyQueryPlayerNameReq Sync_XG_FuzzyQueryPlayerNameReq = (ServersProtocolsForServer.Sync_XG_FuzzyQueryPlayerNameReq)message.getProtoBufMessage();
		ServersProtocolsForServer.Sync_GX_FuzzyQueryPlayerNameRes.Builder builder = ServersProtocolsForServer.Sync_GX_FuzzyQueryPlayerNameRes.newBuilder();
		// Never changed afterwards, so the reply always carries this code. An empty match set
		// simply yields a reply with no player records.
		int result = 544904;
		String fuzzyName = Sync_XG_FuzzyQueryPlayerNameReq.getFuzzyName();
		Map<Integer,String> id_names = PlayerDB.fuzzyQueryPlayerName(fuzzyName);
		// Builds one PlayerRecord per map entry, in the map's key iteration order. The name is
		// fetched with the same id, boxed again for the get.
		for (Integer integer : id_names.keySet())
		{
			int playerId = integer.intValue();
			CommonProtocols.PlayerRecord.Builder player  = CommonProtocols.PlayerRecord.newBuilder();
			player.setPlayerId(playerId);
			player.setPlayerName(id_names.get(playerId));
			builder.addPlayerRecords(player);
		}
		
		/*
		 * 发送回复
		 */
		builder.setCallback(Sync_XG_FuzzyQueryPlayerNameReq.getCallback());
		builder.setResult(result);
        ServerDataGS.transmitter.sendToServer(sender, 545826, builder.build());
        
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
