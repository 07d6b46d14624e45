/*
 * Answers a query of the player's current friend campaign points. Under the player lock it moves
 * the points to now, then replies with the player's own points and one entry for each contributing
 * friend. A friend's name is added only when that friend is in memory.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaignrank.logic;

import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaignrank.data.FCScoreData;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 查询本期亲友圈积分的明细: 自己的积分和每个好友贡献的积分
 * <p>
 */
public class CG_QueryFCPointDetailReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryFCPointDetailReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryFCPointDetailReq, playerId = {}", sender.getClientUID().getPlayerID());
		GameProtocolsForClient.CG_QueryFCPointDetailReq request = (GameProtocolsForClient.CG_QueryFCPointDetailReq) message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);
		GameProtocolsForClient.GC_QueryFCPointDetailRes.Builder builder = GameProtocolsForClient.GC_QueryFCPointDetailRes.newBuilder();
		int playerId = sender.getClientUID().getPlayerID();
		// This preset stays unless the player node or its info is missing.
		int result = 1245483;
		ServerDataGS.playerManager.lockPlayer(playerId);
		try
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
			{
				result = 2294059;
			}
			else
			{
				FCScoreData fcScoreData = playerNode.getGamePlayer().getFcScoreData();
				// Because the refresh comes first, a query made after the cycle ended shows the
				// new cycle's cleared points, not the old ones.
				fcScoreData.refreshContributeFCScoreInfos(System.currentTimeMillis(), playerNode.getGamePlayer().getVipLevel());
				builder.setSelfPoint(fcScoreData.getSelfPoint());
				// friendPoints is a ConcurrentHashMap, so the friends reach the client in no set
				// order.
				for (Map.Entry<Integer, Integer> entry : fcScoreData.getFriendPoints().entrySet())
				{
					CommonProtocols.FCRankInfo.Builder info = CommonProtocols.FCRankInfo.newBuilder();
					info.setPlayerId(entry.getKey());
					info.setPoint(entry.getValue());
					// A friend with no node in memory, or one without a game player, is sent with
					// only its id and points.
					PlayerNode friendNode = ServerDataGS.playerManager.getMemoryPlayerNode(entry.getKey());
					if (friendNode != null && friendNode.getGamePlayer() != null)
					{
						info.setPlayerName(friendNode.getGamePlayer().getFixName());
					}
					builder.addFriendPoints(info);
				}
			}
		}
		finally
		{
			ServerDataGS.playerManager.unlockPlayer(playerId);
		}
		// Sent for every outcome; on a failure only the result and the callback are set.
		builder.setCallback(request.getCallback());
		builder.setResult(result);
		Protocol protocol = new Protocol(196907);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);
		return HandlerAction.TERMINAL;
	}
}
