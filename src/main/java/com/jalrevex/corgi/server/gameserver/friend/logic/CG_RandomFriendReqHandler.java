/*
 * Sends a client a random set of other players as friend candidates, chosen by FriendUtil from the
 * requester's level. Holding the requester's lock, it checks the requester's node, that function
 * 53 is open and that a friend config exists, and refreshes the friend data. It then asks for
 * random player ids and turns the usable ones into FriendInfo entries. Failed checks only set the
 * result code; the response with callback and result is sent after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.friend.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.friend.util.FriendUtil;
import com.jalrevex.gamedata.player.GamePlayer;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_RandomFriendReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_RandomFriendReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CF_RandomFriendReq, playerId = {}", sender.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_RandomFriendReq cf_req = (GameProtocolsForClient.CG_RandomFriendReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(cf_req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_RandomFriendRes.Builder builder = GameProtocolsForClient.GC_RandomFriendRes.newBuilder();
		Protocol protocol = new Protocol(196782);
		builder.setCallback(cf_req.getCallback());
		// This code is left in place when every check passes, even if no candidate entries end up
		// being added.
		int result = 1245358;

		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		// Only the requester is locked; candidate nodes are read from memory without being locked
		// here.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342510;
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
					result = 4391086;
				}
				else
				{
					FriendUtil.refreshFriend(playerNode, friendCfg);
					
					int friendNum = FriendUtil.getFriendRandomNum(cd);
					// One more id than needed is requested, so that if the requester's own id is
					// among them and skipped, friendNum can still be reached. For example,
					// friendNum 5 asks for 6 ids.
					List<Integer> playerIds = FriendUtil.getRandomPlayers(playerNode.getGamePlayer().getLevel(), friendNum + 1);
					int count = 0;
					for (Integer randomId : playerIds)
					{
						// randomId is an Integer, so this compares by unboxing it against the int
						// playerId.
						if (randomId == playerId)
							continue;
						
						PlayerNode randomNode = ServerDataGS.playerManager.getMemoryPlayerNode(randomId);
						// Ids whose node is not in memory are skipped, and count stops further
						// entries once friendNum is reached, so the reply holds between 0 and
						// friendNum players.
						if (randomNode != null && count < friendNum)
						{
							GamePlayer randomGamePlayer = randomNode.getGamePlayer();
							int friendStatus = 1;
							// Status 3 marks a candidate already in the requester's friend id set;
							// otherwise it stays 1.
							if (FriendGlobeMgr.getInstance().getFriendIds(playerId).contains(randomId))
								friendStatus = 3;

							CommonProtocols.FriendInfo.Builder friendInfoBuilder = CommonProtocols.FriendInfo.newBuilder();
							friendInfoBuilder.setPlayerId(randomId);
							friendInfoBuilder.setName(randomGamePlayer.getFixName());
							friendInfoBuilder.setLevel(randomGamePlayer.getLevel());
							friendInfoBuilder.setVipLevel(randomGamePlayer.getVipLevel());
							friendInfoBuilder.setLastLoginTime(randomGamePlayer.getLoginTime());
							friendInfoBuilder.setIsOnLine(ServerDataGS.playerManager.isOnline(randomId));
							friendInfoBuilder.setStatus(friendStatus);
							friendInfoBuilder.setMakeFriendTime(0L);
							
							builder.addFriendInfos(friendInfoBuilder.build());
							count++;
						}
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// The reply is built and sent outside the lock, after the finally has released it.
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}
}
