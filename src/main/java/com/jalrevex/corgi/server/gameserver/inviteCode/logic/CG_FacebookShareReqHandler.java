/*
 * Handles a client's share request. Under the player lock it checks that the player is loaded,
 * that function 61 is open and that invite config exists, then fires the invite-code quest event
 * and notifies the invite-code observers. The outcome code is sent back with the request's
 * callback after the lock is released.
 */
package com.jalrevex.corgi.server.gameserver.inviteCode.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.InviteCodeConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.quest.data.QuestEventFactory;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_FacebookShareReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_FacebookShareReqHandler.class);

	public CG_FacebookShareReqHandler()
	{

	}

	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol protocol)
	{
		logger.info("recv CG_FacebookShareReqHandler, playerId = {}",clientNode.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_FacebookShareReq req = (GameProtocolsForClient.CG_FacebookShareReq)protocol.getProtoBufMessage();
		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_FacebookShareRes.Builder builder = GameProtocolsForClient.GC_FacebookShareRes.newBuilder();
		Protocol resp = new Protocol(197079);
		builder.setCallback(req.getCallback());
		
		int playerId = clientNode.getClientUID().getPlayerID();
		
		// Success code; it is sent unchanged unless one of the checks below replaces it with its
		// own failure code.
		int result = 1245655;
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		PlayerNode playerNode = null;
		
		// Held until the finally block, so the node lookup and the quest event run under the lock;
		// the reply is sent only after unlocking.
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2294231;
			}
			
			else if (FunctionOpenUtil.isFunctionOpen(cd, playerNode, 61) == false)
			{
				result = 3342807;
			}
			else
			{
				InviteCodeConfig inviteCodeCfg = cd.get_InviteCodeConfig();
				if (inviteCodeCfg == null)
				{
					result = 4391383;
				}
				else
				{
					//facebook分享事件
					QuestEventFactory.createInviteCodeEvent(playerNode, cd);
					playerNode.getPlayerInfo().getAssisantData().getInviteCode().notifyObservers();
				}
			}

		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		
		// Exactly one code is set whichever branch ran, and no other response field depends on the
		// outcome.
		builder.setResult(result);
		
		resp.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(clientNode, resp);
		
		return HandlerAction.TERMINAL;
	}
}
