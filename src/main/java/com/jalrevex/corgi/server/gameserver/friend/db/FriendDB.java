/*
 * Writes friend state to the game database. updateFriendInfo queues an asynchronous replace of the
 * player's friend_info row from FriendData, keyed by player id. addFriend and delFriend run
 * synchronously against the friend table, where a pair is written with the smaller id in
 * player_id_small. Because of that ordering, the same pair given in either order maps to the same
 * row.
 */
package com.jalrevex.corgi.server.gameserver.friend.db;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friend.data.FriendData;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.SQLException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FriendDB
{
	private static final Logger logger = LoggerFactory.getLogger(FriendDB.class);

	public static void updateFriendInfo(PlayerNode playerNode)
	{
		FriendData friendData = playerNode.getPlayerInfo().getFriendData();
		// replace into overwrites the player's whole row with the count and refresh time held when
		// the statement was built.
		String sqlCommand = String.format("replace into friend_info (player_id, today_get_combat_reward_count,last_refresh_time) VALUES (%d,%d,%d)",
				playerNode.getPlayerId(), friendData.getGetFriendCombatRewardCount(), friendData.getLastRefreshTime());

		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(TableChangeEvent
				.getKey(playerNode.getPlayerId(), 2500),
				playerNode.getPlayerId(), sqlCommand);
	}

	public static int addFriend(int playerId1, int playerId2)
	{
		int player_id_small = playerId1;
		int player_id_big = playerId2;

		// Ordering the ids makes (7, 3) and (3, 7) both write player_id_small=3 and
		// player_id_big=7.
		if (player_id_small > player_id_big)
		{
			player_id_small = playerId2;
			player_id_big = playerId1;
		}

		// A player cannot befriend themselves, and 0 is returned as if no row changed.
		if (playerId1 == playerId2)
		{
			return 0;
		}
		String makeFriendTimeStr = ServerUtil.convertLongToTimeStringWithTimezone(TimeZoneData.getTimeZone(),
				System.currentTimeMillis(), 1);
		// With INSERT ignore, errors that MySQL treats as ignorable, such as a duplicate key, give
		// a count of 0 instead of an exception. A logged SQLException gives -1.
		String sqlCommand = String.format(
				"INSERT ignore into friend (player_id_small,player_id_big,make_friends_time) VALUES (%d,%d,'%s')",
				player_id_small, player_id_big, makeFriendTimeStr);
		try
		{
			return ServerDataGS.dbCluster.getGameDBClient().executeUpdate(sqlCommand);
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		return -1;

	}

	public static int delFriend(int playerId1, int playerId2)
	{
		int player_id_small = playerId1;
		int player_id_big = playerId2;
		if (player_id_small > player_id_big)
		{
			player_id_small = playerId2;
			player_id_big = playerId1;
		}

		if (playerId1 == playerId2)
		{
			return 0;
		}

		// The condition matches the pair in both column orders. The return value is the number of
		// rows deleted, or -1 after a logged SQLException.
		String sqlCommand = String.format(
				"delete from friend where ( player_id_small=%d AND player_id_big=%d ) OR (player_id_small=%d AND player_id_big=%d )",
				player_id_small, player_id_big, player_id_big, player_id_small);

		try
		{
			return ServerDataGS.dbCluster.getGameDBClient().executeUpdate(sqlCommand);
		}
		catch (SQLException e)
		{
			logger.error("{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
		}
		return -1;
	}

}
