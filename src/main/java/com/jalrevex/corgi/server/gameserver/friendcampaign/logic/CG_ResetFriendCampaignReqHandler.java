/*
 * Resets a player's friend campaign on request. Under the player's lock, it checks that the player
 * exists, that the function is open and that campaign config is present. It then refreshes the
 * campaign and resets it only if the player has joined and still has resets left. Each failed
 * check overwrites the starting result code, and the reply carries that code together with the
 * join flag whenever config was found.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendCampaignConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignMgr;
import com.jalrevex.corgi.server.gameserver.friendcampaign.util.FCUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_ResetFriendCampaignReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_ResetFriendCampaignReqHandler.class);
	
	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_ResetFriendCampaignReq, playerId = {}", sender.getClientUID().getPlayerID());
        GameProtocolsForClient.CG_ResetFriendCampaignReq request = (GameProtocolsForClient.CG_ResetFriendCampaignReq) message.getProtoBufMessage();

        super.setExceptionCallbackForClient(request.getCallback());
        super.setTransmitter(ServerDataGS.transmitter);
        
        GameProtocolsForClient.GC_ResetFriendCampaignRes.Builder builder = GameProtocolsForClient.GC_ResetFriendCampaignRes.newBuilder();
        Protocol protocol = new Protocol(196869);
        
        builder.setCallback(request.getCallback());
        
        int playerId = 	sender.getClientUID().getPlayerID();
        // Starting value kept when the reset goes through; each failed check replaces it.
        int result = 1245445;
        ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
        
     	PlayerNode playerNode = null;
    
     	ServerDataGS.playerManager.lockPlayer(playerId);
     	try
     	{
     		playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
 	 		if(playerNode == null || playerNode.getPlayerInfo() == null)
 	 		{
 	 			result = 3342597;
 	 		}
 	 		else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 56) == false)
 	 		{
 	 			 result = 4391173;
 	 		}
 	 		else
 	 		{
 	 			FriendCampaignConfig friendCampaignConfig = cd.get_FriendCampaignConfig();
 	 			if (friendCampaignConfig == null)
 	 			{
 	 				result = 5439749;
 	 			}
 	 			else
 	 			{
 	 				// The refresh runs before the join and reset-count checks, so both are judged
 	 				// on refreshed data.
 	 				FCUtil.systemRefresh(playerNode, friendCampaignConfig);
 	 				boolean isJoin = playerNode.getPlayerInfo().getFriendCampaignData().isJoin();
 	 				// The join flag is sent even when the reset is then refused, letting the
 	 				// client see why.
 	 				builder.setIsJoin(isJoin);
 	 				if (!isJoin)
 		 			{
 		 				result = 6488325;
 		 			}
 	 				else if (!FCUtil.hasResetTimes(cd, playerNode))//检查次数
                 	{
                 		result = 7536901;
                 	}
                 	else
                 	{
                 		// The reset and the observer notification happen under the same lock as
                 		// the checks, so a concurrent request for this player cannot spend the
                 		// same reset count twice.
                 		FriendCampaignMgr.resetFriendCampaign(playerNode);
						playerNode.getPlayerInfo().getAssisantData().getFriendCampaign().notifyObservers();
                 	}
 		    	 }
 		   }
     	}
    	finally
    	{
    		// The lock is released in finally so a thrown exception cannot leave the player
    		// locked; the reply is sent afterwards without holding it.
    		ServerDataGS.playerManager.unlockPlayer(playerId);
    	}
		
		builder.setResult(result);
	 	protocol.setProtoBufMessage(builder.build());
	 	ServerDataGS.transmitter.sendToClient(sender, protocol);
		
		return HandlerAction.TERMINAL;
	}
}
