/*
 * Answers a client's request for another player's details. Holding the requester's lock, it checks
 * that the requester's node is loaded, that function 53 is open for them and that a friend config
 * exists, and then refreshes the requester's friend data. Only after those checks does it load the
 * friend's node and copy it into the reply. A failed check only changes the result code, and one
 * response with the request's callback is then sent before the handler returns TERMINAL.
 */
package com.jalrevex.corgi.server.gameserver.friend.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friend.util.FriendUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryFriendPlayerInfoReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryFriendPlayerInfoReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.debug("recv CG_QueryPlayerInfoReq, playerId = {}, ", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_QueryFriendPlayerInfoReq request = (GameProtocolsForClient.CG_QueryFriendPlayerInfoReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryFriendPlayerInfoRes.Builder builder = GameProtocolsForClient.GC_QueryFriendPlayerInfoRes.newBuilder();
		Protocol protocol = new Protocol(196859);
		builder.setCallback(request.getCallback());
		int playerId = sender.getClientUID().getPlayerID();
		// This code stays only if every check passes and the friend is found; each failure path
		// overwrites it.
		int result = 1245435;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int friendId = request.getFriendPlayerId();

		PlayerNode playerNode = null;
		// The lock is taken before the try so that the finally block only ever releases a lock
		// that was actually acquired.
		ServerDataGS.playerManager.lockPlayer(playerId);
		// A failed check skips the friend lookup; the error result is still sent
		query:
		{
			try
			{
				playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
				if (playerNode == null || playerNode.getPlayerInfo() == null)
				{
					result = 3342587;
					break query;
				}
				if (!FunctionOpenUtil.isFunctionOpen(cd,playerNode, 53))
				{
					result = 5439660;
					break query;
				}
				FriendConfig friendCfg= cd.get_FriendConfig();
				if (friendCfg == null)
				{
					result = 4391163;
					break query;
				}
				FriendUtil.refreshFriend(playerNode, friendCfg);
			}
			finally
			{
				// This runs on every exit from the try, including each break query, so the
				// requester's lock is released before the friend lookup or the reply.
				ServerDataGS.playerManager.unlockPlayer(playerId);
			}
			// Reached only when all three checks passed; friendId comes straight from the request
			// and is read after the requester's lock has been released.
			PlayerNode friendNode = ServerDataGS.playerManager.getPlayerNode(friendId);
			if (friendNode == null || friendNode.getPlayerInfo() == null)
			{
				result = 5439739;
			}
			else
			{
				// The friend's node is serialised with the requester's config database cd, not the
				// friend's.
				builder.setPlayer(friendNode.toProtoBuffer(cd));
			}
		}
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}

	
}
