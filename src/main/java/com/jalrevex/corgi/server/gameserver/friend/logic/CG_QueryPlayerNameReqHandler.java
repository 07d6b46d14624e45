/*
 * Looks up players by a client-supplied name and returns some of the matches, drawn at random,
 * with a friend status relative to the requester. The filtered name is matched through the name
 * manager, and the matches are handed to randomFriends, which drops the requester and draws from
 * the rest. No match and an empty draw both give the same result code. Each drawn player becomes
 * one FriendInfo entry, and the reply is sent on both the hit and miss paths before the handler
 * returns TERMINAL.
 */
package com.jalrevex.corgi.server.gameserver.friend.logic;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.core.ClientNode;
import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.SQLFilter;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.gamedata.commonconfig.CommonConfigMgr;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CG_QueryPlayerNameReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CG_QueryPlayerNameReqHandler.class);

	@Override
	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		logger.info("recv CG_QueryPlayerNameReq");

		GameProtocolsForClient.CG_QueryPlayerNameReq request = (GameProtocolsForClient.CG_QueryPlayerNameReq)message.getProtoBufMessage();
		super.setExceptionCallbackForClient(request.getCallback());
		super.setTransmitter(ServerDataGS.transmitter);

		GameProtocolsForClient.GC_QueryPlayerNameRes.Builder builder = GameProtocolsForClient.GC_QueryPlayerNameRes.newBuilder();
		Protocol protocol = new Protocol(196794);
		builder.setCallback(request.getCallback());
		int result = 1245370;

		int playerId = sender.getClientUID().getPlayerID();
		ConfigDatabase cd = CfgDB.getPlayerConfig(playerId);
		String playerName = SQLFilter.sql_inj(request.getPlayerName());
		ArrayList<PlayerNode> findPlayerNodes = ServerDataGS.nameMgr.findPlayersByName(playerName);
		if (findPlayerNodes == null || findPlayerNodes.size() == 0)
		{
			result = 3342522;
		}
		else
		{
			// This is the upper bound on entries sent back, read from the common config;
			// randomFriends may return fewer.
			int maxNum = CommonConfigMgr.getInstance().getCfg().getSendToClientLimitNum();
			List<PlayerNode> randomPlayers = randomFriends(playerId , findPlayerNodes, maxNum , cd);
			if (randomPlayers.size() == 0)
			{
				result = 3342522;
			}
			else
			{
				for (PlayerNode randomPlayer: randomPlayers)
				{
					int friendStatus = 1;
					// Status becomes 3 when the requester's friend id set already holds this
					// player; otherwise it stays 1.
					if (FriendGlobeMgr.getInstance().getFriendIds(playerId).contains(randomPlayer.getPlayerId()))
						friendStatus = 3;
					
					CommonProtocols.FriendInfo.Builder friendInfoBuilder = CommonProtocols.FriendInfo.newBuilder();
					friendInfoBuilder.setPlayerId(randomPlayer.getPlayerId());
					friendInfoBuilder.setName(randomPlayer.getGamePlayer().getFixName());
					friendInfoBuilder.setLevel(randomPlayer.getGamePlayer().getLevel());
					friendInfoBuilder.setVipLevel(randomPlayer.getGamePlayer().getVipLevel());
					friendInfoBuilder.setLastLoginTime(randomPlayer.getGamePlayer().getLoginTime());
					friendInfoBuilder.setIsOnLine(ServerDataGS.playerManager.isOnline(randomPlayer.getPlayerId()));
					friendInfoBuilder.setStatus(friendStatus);
					// Make-friend time is fixed at 0 for search results, whatever the status.
					friendInfoBuilder.setMakeFriendTime(0L);
					
					builder.addFriendInfos(friendInfoBuilder.build());
				}
			}
		}
		builder.setResult(result);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(sender, protocol);

		return HandlerAction.TERMINAL;
	}

	/**
	 * Builds a pool from findPlayers minus the requester, each entry added with the same weight
	 * 1.0F, then draws up to maxNum entries from it. It returns an empty list, not null, when
	 * findPlayers is empty or holds only the requester.
	 */
	private List<PlayerNode> randomFriends(int playerId, ArrayList<PlayerNode> findPlayers, int maxNum, ConfigDatabase cd)
	{
		List<PlayerNode> randomPlayers = new ArrayList<PlayerNode>();
		boolean randomHasData = false;
	
		ValueRandomer random = new ValueRandomer();
		for (int i = 0; i < findPlayers.size(); i++)
		{
			PlayerNode randomPlayer = findPlayers.get(i);
			if (playerId != randomPlayer.getPlayerId())
			{
				random.addValue(1.0F, findPlayers.get(i));
				randomHasData = true;
			}
		}
		if (!randomHasData)
		{
			return randomPlayers ;
		}
		
		// The cap uses the full match count, requester included. With 3 matches, one of them the
		// requester, and maxNum 10, the loop runs 3 times against a pool of 2.
		maxNum = (maxNum > findPlayers.size()) ? findPlayers.size() : maxNum;
		for (int i = 0; i < maxNum; i++)
		{
			// Totals are recomputed before each draw because the previous draw removed an entry
			// from the pool.
			random.SetTotalValue();
			int idx = random.Random();
			// A draw that returns -1 adds nothing, so the returned list can be shorter than the
			// loop count.
			if (idx != -1)
			{
				PlayerNode player = (PlayerNode)random.GetData(idx);
				randomPlayers.add(player);
				random.removeValue(idx);
			}
		}
		
 		return randomPlayers;
	}
}
