/*
 * Removes a player from the requesting client's friends while holding the requester's lock for the
 * whole step. It checks the requester's node, that function 53 is open and that a friend config
 * exists, and refreshes the friend data. Before calling FriendMgr.deleteFriend, it requires the
 * target to be in memory and in the requester's friend id set. Each failed check sets its own
 * result code, and the reply is sent after the lock is released.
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
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendMgr;
import com.jalrevex.corgi.server.gameserver.friend.util.FriendUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_RemoveFriendReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_RemoveFriendReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CF_RemoveFriendReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_RemoveFriendReq request = (GameProtocolsForClient.CG_RemoveFriendReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_RemoveFriendRes.Builder builder = GameProtocolsForClient.GC_RemoveFriendRes.newBuilder();
		Protocol protocol = new Protocol(196791);
		builder.setCallback(request.getCallback());
		// This code remains only on the path that reaches deleteFriend.
		int result = 1245367;

		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		int removerId = request.getRemovePlayerId();
		PlayerNode playerNode = null;
		
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 4391095;
			}
			else if (!FunctionOpenUtil.isFunctionOpen(cd,playerNode, 53))
			{
				result = 5439660;
			}
			else
			{
				FriendConfig friendCfg = cd.get_FriendConfig();
				if (friendCfg == null)
				{
					result = 3342519;
				}
				else
				{
					// Called before the target checks, so a target that fails them still leaves
					// the requester's friend data refreshed.
					FriendUtil.refreshFriend(playerNode, friendCfg);
			
					// The target is looked up only in memory; one whose node is not in memory gets
					// result 5439671 even if it is in the friend id set.
					PlayerNode removerNode = ServerDataGS.playerManager.getMemoryPlayerNode(removerId);
					if (removerNode == null)
					{
						result = 5439671;
					}
					else if (!FriendGlobeMgr.getInstance().getFriendIds(playerId).contains(removerId))
					{
						result = 6488247;
					}
					else
					{
						// Both nodes are passed, but only the requester's lock is held at this
						// point.
						FriendMgr.deleteFriend(playerNode, removerNode);
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
