/*
 * Handles a client request for the player's whole illusion state. While holding the player lock,
 * it loads the player and checks function 57 and the illusion config. It then refreshes the status
 * with autoUpdateStatus and builds the reply data from it. A failed check leaves the data unset,
 * and only the result code is returned.
 */
package com.jalrevex.corgi.server.gameserver.illusion.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.IllusionConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.FunctionOpenUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.illusion.data.IllusionData;
import com.jalrevex.corgi.server.gameserver.illusion.util.IllusionUtil;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryIllusionReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryIllusionReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode clientNode, Protocol msg)
	{
		logger.info("recv CG_QueryIllusionReq, playerId = {}", clientNode.getClientUID().getPlayerID());

		GameProtocolsForClient.CG_QueryIllusionReq request = (GameProtocolsForClient.CG_QueryIllusionReq)msg.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		
		GameProtocolsForClient.GC_QueryIllusionRes.Builder response = GameProtocolsForClient.GC_QueryIllusionRes.newBuilder();	
		Protocol rspMsg = new Protocol(196887);
		response.setCallback(request.getCallback());
		
		final int playerId = clientNode.getClientUID().getPlayerID();
		
		// Starting result, sent unchanged only when every check passes.
		int result = 1245463;
		
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		PlayerNode playerNode = null;
		
		// Taken before the try so the finally releases it exactly once, whichever check ends the
		// block.
		ServerDataGS.playerManager.lockPlayer(playerId);
		// Leaving this block early still sends the response below
		handle:
		try
		{
			playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 3342615;
				break handle;
			}			
			// 检查功能是否开启
			if(!FunctionOpenUtil.isFunctionOpen(cd, playerNode, 57))
			{
				result = 4391191;
				break handle;
			}
			// 检查配置文件
			IllusionConfig illusionCfg = cd.get_IllusionConfig();
			if(illusionCfg == null)
			{
				result = 5439767;
				break handle;
			}	
			IllusionData illusionData = playerNode.getPlayerInfo().getIllusionData();
			// Refreshed first so the data built on the next line reflects the updated status
			// rather than what was last stored.
			illusionData.autoUpdateStatus();
			response.setIllusionData(IllusionUtil.genIllusionDataPro(playerNode, cd));
		}
		finally
		{
			// Released even if the try throws, in which case the reply below is not sent.
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// On a failed check the illusion data field stays unset, so the client gets only this
		// result.
		response.setResult(result);
		rspMsg.setProtoBufMessage(response.build());
		ServerDataGS.transmitter.sendToClient(clientNode, rspMsg);
		return HandlerAction.TERMINAL;
	}

}
