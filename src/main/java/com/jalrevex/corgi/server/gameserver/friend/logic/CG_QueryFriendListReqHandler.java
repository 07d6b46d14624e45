/*
 * Returns the requesting player's friend list. With the player locked, it checks the player, the
 * feature and the friend config, refreshes the friends, then copies at most the VIP-based maximum
 * of entries into the reply.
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
import com.jalrevex.corgi.server.gameserver.friend.data.FriendInfo;
import com.jalrevex.corgi.server.gameserver.friend.util.FriendUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryFriendListReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryFriendListReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryFriendListReq, playerId = {}", sender.getClientUID().getPlayerID());
		
		GameProtocolsForClient.CG_QueryFriendListReq request = (GameProtocolsForClient.CG_QueryFriendListReq)message.getProtoBufMessage();
		this.setExceptionCallbackForClient(request.getCallback());
		this.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryFriendListRes.Builder response = GameProtocolsForClient.GC_QueryFriendListRes.newBuilder();
		Protocol responsePlayerHead = new Protocol(196780);
		response.setCallback(request.getCallback());
		
		int playerId = sender.getClientUID().getPlayerID();
		// Kept on every path that passes the checks, including an empty friend list.
		int result = 1245356;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{	
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			
			if(playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342508;
			}
			else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 53) == false)
			{
				result = 5439660;
			}
			else if(cd.get_FriendConfig() == null)
			{
				result = 4391084;
			}
			else
			{
				FriendConfig friendCfg = cd.get_FriendConfig();
				
				// 1.刷新好友
				FriendUtil.refreshFriend(playerNode, friendCfg);
				
				// The VIP level sets the number of entries the reply may hold.
				int vipLevel = playerNode.getGamePlayer().getVipLevel();
				
				// 2.好友列表添加
				List<FriendInfo> friendInfos = FriendGlobeMgr.getInstance().getFriendInfos(playerId);
				// A null or empty list leaves the reply with no entries but still the starting
				// result.
				if(friendInfos != null && friendInfos.size() > 0)
				{
					int friendNum = 0;
					// Entries past the cap are skipped, not an error: with a cap of 30 and 35
					// stored friends, the first 30 are sent and the loop adds nothing for the last
					// 5.
					int friendMaxNum = FriendUtil.getFriendMaxNum(cd, vipLevel);
					for(FriendInfo friendInfo : friendInfos)
					{
						if(friendNum < friendMaxNum)
						{
							// The counter rises before the null check, so an entry that converts
							// to null still takes a slot: with a cap of 2 and the first entry
							// null, only one friend is sent.
							friendNum++;
							
							CommonProtocols.FriendInfo friendInfoPro = friendInfo.toProtocolBuf();
							if(friendInfoPro != null)
								response.addFriendInfos(friendInfoPro);
						}					
					}
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		response.setResult(result);
		responsePlayerHead.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(sender, responsePlayerHead);
		
		return HandlerAction.TERMINAL;
	}

}
