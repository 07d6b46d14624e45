/*
 * Keeps the friend table, the friendships held by FriendGlobeMgr and the clients in step.
 * initFriendData fills memory from the whole table in one transaction, addFriend and deleteFriend
 * change one pair of players and tell both of them, and updateFriend saves one player's friend
 * info through FriendDB.
 */
package com.jalrevex.corgi.server.gameserver.friend.data;

import com.jalrevex.corgi.server.dbclient.DBClient;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friend.db.FriendDB;
import com.jalrevex.corgi.server.gameserver.friend.db.RowFriend;
import com.jalrevex.corgi.server.gameserver.friend.util.FriendUtil;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.dbcommon.InterfaceTransact;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Friendship changes: database first, then FriendGlobeMgr, then both players' clients.
 */
public class FriendMgr
{
	private static final Logger logger = LoggerFactory.getLogger(FriendMgr.class);

	/**
	 * Loads every friendship from the friend table into FriendGlobeMgr.
	 */
	public static void initFriendData()
	{
		DBClient dbClient = ServerDataGS.dbCluster.getGameDBClient();
		Connection con = null;
		try
		{
			con = dbClient.getConnection();
			// The load runs as one DBEasy transaction; it makes a single query, so RowFriend uses
			// slot 0 of the statement and row-set arrays.
			DBEasy.doTransact(con, new InterfaceTransact()
			{
				@Override
				public void doProc(Connection con, PreparedStatement[] vps, CachedRowSet[] vrs) throws SQLException
				{
					RowFriend.selectPrivateList(0, con, vps, vrs);
				}

				@Override
				public String getName()
				{
					return "LoadFriend";
				}
			});
		}
		catch (SQLException e)
		{
			// A failed load is only logged and not rethrown, so the caller cannot tell it from a
			// full load.
			logger.error("load friends failed: {}", e.getMessage());
		}
		finally
		{
			// The connection goes back to dbClient whether or not the load worked; if returning it
			// fails, that is only logged.
			if (con != null)
			{
				try
				{
					dbClient.returnConnection(con);
				}
				catch (SQLException e)
				{
					logger.warn("{}", e.getMessage());
				}
			}
		}
	}

	// 保存玩家的好友信息(领奖次数, 刷新时间)
	public static void updateFriend(PlayerNode playerNode)
	{
		FriendDB.updateFriendInfo(playerNode);
	}

	public static void addFriend(PlayerNode playerNode, PlayerNode friendNode)
	{
		int playerId = playerNode.getPlayerId();
		int friendId = friendNode.getPlayerId();
		// A result of 0 or less stops here, leaving FriendGlobeMgr and both clients untouched.
		if (FriendDB.addFriend(playerId, friendId) <= 0)
		{
			return;
		}
		// seconds, as RowFriend loads make_friends_time
		FriendGlobeMgr.getInstance().makeFriend(playerId, friendId, System.currentTimeMillis() / 1000);
		// Each client gets the other player's node, so both sides learn of their new friend.
		FriendUtil.sendAddFriendProtocol(playerId, friendNode);
		FriendUtil.sendAddFriendProtocol(friendId, playerNode);
	}

	public static void deleteFriend(PlayerNode playerNode, PlayerNode removerNode)
	{
		int playerId = playerNode.getPlayerId();
		int removerId = removerNode.getPlayerId();
		// Only a negative result stops the removal; a result of 0 still clears the pair in memory
		// and tells both clients.
		if (FriendDB.delFriend(playerId, removerId) < 0)
		{
			return;
		}
		FriendGlobeMgr.getInstance().removeFriend(playerId, removerId);
		// Both players are told, each with the other's id.
		FriendUtil.sendDelFriend(playerId, removerId);
		FriendUtil.sendDelFriend(removerId, playerId);
	}
}
