/*
 * Handles friend-system tasks for the game server: picking random players for friend suggestions,
 * reading friend limits from config, and pushing add/delete friend notices to a client. Every
 * method is static and keeps no state. Refreshing is handed to the player's own friend data, and
 * random picks draw from a per-level pool in FriendGlobeMgr. The send methods build a protobuf
 * message, wrap it in a Protocol and pass it to the shared transmitter.
 */
package com.jalrevex.corgi.server.gameserver.friend.util;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.FriendConfig;

import com.jalrevex.common.ValueRandomer;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendGlobeMgr;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendInfo;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

public class FriendUtil
{
	
	// 刷新好友
	public static boolean refreshFriend(PlayerNode playerNode, FriendConfig friendCfg)
	{
		// The result is whatever the player's friend data reports for this refresh; nothing else
		// is done here.
		boolean isRefresh = playerNode.getPlayerInfo().getFriendData().refreshFriend(playerNode, friendCfg);

		return isRefresh;
	}
	
	// 获得随机玩家
	public static List<Integer> getRandomPlayers(int level, int wantNum)
	{
		List<Integer> playerIds = new ArrayList<Integer>();

		ConcurrentSkipListSet<Integer> randomPlayerIds = FriendGlobeMgr.getInstance().getRandomPlayerIdClone(level);

		// A null or empty pool for this level gives an empty list.
		if (randomPlayerIds != null && randomPlayerIds.size() > 0)
		{
			List<Integer> playerIds_tmp = new ArrayList<Integer>();

			for (Integer importantPlayer : randomPlayerIds)
			{
				playerIds_tmp.add(importantPlayer);
			}

			// If the pool is no larger than the request, every id is returned in the set's
			// iteration order with no randomness, so a pool of 3 with wantNum 5 returns all 3.
			if (playerIds_tmp.size() <= wantNum)
			{
				return playerIds_tmp;
			}

			// 具体的随机处理
			ValueRandomer random = new ValueRandomer();

			for (Integer id : playerIds_tmp)
			{
				// Every id gets the same weight of 1.0, so each remaining id has an equal chance.
				random.addValue(1.0f, id);
			}

			// Each round draws one index and removes that entry before the next round, so a pool
			// of 10 with wantNum 3 draws from 10, then 9, then 8 entries; a wantNum of 0 or less
			// returns an empty list.
			for (int i = 0; i < wantNum; i++)
			{
				// Set again before every draw because the previous round removed an entry.
				random.SetTotalValue();
				int idx = random.Random();

				int randomPlayerId = (Integer) random.GetData(idx);
				playerIds.add(randomPlayerId);
				random.removeValue(idx);
			}
		}
		return playerIds;
	}
	
	// 获得移除好友数据 发送客户端
	public static void sendDelFriend(Integer playerId, Integer removerId)
	{
		GameProtocolsForClient.GC_DelFriendRes.Builder builder = GameProtocolsForClient.GC_DelFriendRes.newBuilder();
		// The message goes to playerId and names removerId as the deleted player id.
		builder.setDelPlayerId(removerId);
		Protocol protocol = new Protocol(196792);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(playerId, protocol);
		System.out.println("----------------------------del  Friend" + playerId);
	}

	// 获得添加好友数据 同步给客户端
	public static void sendAddFriendProtocol(int playerId, PlayerNode friendPlayerNode)
	{
		GameProtocolsForClient.GC_AddFriendRes.Builder builder = GameProtocolsForClient.GC_AddFriendRes.newBuilder();

		// Friend info is looked up on playerId's side for friendPlayerNode; if it is missing or
		// can't be turned into a protocol message, the method returns and the client gets nothing.
		FriendInfo friendInfo = FriendGlobeMgr.getInstance().getFriendInfoByFriendId(playerId, friendPlayerNode.getPlayerId());

		if (friendInfo == null)
		{
			return;
		}

		CommonProtocols.FriendInfo friendInfoPro = friendInfo.toProtocolBuf();

		if (friendInfoPro == null)
		{
			return;
		}

		builder.setFriendInfo(friendInfoPro);

		Protocol protocol = new Protocol(196789);
		protocol.setProtoBufMessage(builder.build());
		ServerDataGS.transmitter.sendToClient(playerId, protocol);
		System.out.println("----------------------------add Friend" + playerId);
	}
	
	// 好友上限按VIP等级取得
	public static int getFriendMaxNum(ConfigDatabase cd, int vipLevel)
	{
		int add_MaxNum = cd.get_VipConfig().GetVipLimitByVipLevel(vipLevel, 7);

		return add_MaxNum;
	}

	// 刷新随机好友个数
	public static int getFriendRandomNum(ConfigDatabase cd)
	{
		return cd.get_GameConfig().get_friendConfig().get_randomFriendNum();
	}
}
