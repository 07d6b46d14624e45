/*
 * Answers a client query for the player's full position data. Under the player lock it checks that
 * the position config exists, calls PositionMgr.initPosition, and then serializes the player's
 * whole position data into the response. A missing player or a missing config sends only a result
 * code.
 */
package com.jalrevex.corgi.server.gameserver.position.logic;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.PositionConfig;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.position.data.PositionMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryPositionListReqHandler extends MessageHandler
{

	private static final Logger logger = LoggerFactory.getLogger(CG_QueryPositionListReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		GameProtocolsForClient.CG_QueryPositionListReq req = (GameProtocolsForClient.CG_QueryPositionListReq)message.getProtoBufMessage();

		super.setExceptionCallbackForClient(req.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryPositionListRes.Builder builder = GameProtocolsForClient.GC_QueryPositionListRes.newBuilder();
		Protocol protocol = new Protocol(196641);

		builder.setCallback(req.getCallback());

		int playerId = sender.getClientUID().getPlayerID();

		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);

		int result = 1245217;

		logger.info("recv CG_QueryPositionListReq, playerId = {}", playerId);

		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode != null && playerNode.getPlayerInfo() != null)
			{
				// Without a position config, initPosition is not called and the response carries
				// 3342369 and no position data.
				PositionConfig positionConfig = cd.get_PositionConfig();

				if (positionConfig == null)
				{
					// 配表错误
					result = 3342369;
				}
				else
				{
					// Called on every successful query, before serializing, so the data sent
					// includes whatever initPosition sets up from the config.
					PositionMgr.initPosition(playerNode, cd);

					builder.setPositionData(playerNode.getPlayerInfo().getPositionData().toProtoBuffer(playerNode));
				}
			}
			else
			{
				// A missing player node or player info gives 2293793, and the lock is still
				// released in the finally block.
				logger.warn("get playerInfo failed, playerId = {}", playerId);
				result = 2293793;
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}

		builder.setResult(result);
		builder.setCallback(req.getCallback());
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}

}
