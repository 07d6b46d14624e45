/*
 * Loads a player's friend_campaign row back into FriendCampaignData in two passes that read
 * disjoint columns. selectPrivate runs inside a batched load using the caller's statement and
 * row-set arrays. It restores base counters, id lists, battle locations, friend and enemy
 * remaining HP, and both illusion records. loadPlayerAndEnemyPosition runs its own query for
 * robot_id, friend_player and enemy_player and installs the friend mirrors and the enemy. A blob
 * that fails to parse is logged, not thrown.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.db;

import com.google.protobuf.InvalidProtocolBufferException;
import com.jalrevex.common.Guid;
import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendCampaignPlayer;
import com.jalrevex.gamedata.dbcommon.DBEasy;
import com.jalrevex.gamedata.player.PlayerNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RowFriendCampaign
{
	private static final Logger logger = LoggerFactory.getLogger(RowFriendCampaign.class);
	
	/**
	 * Prepares the query into vps[queryIndex] and leaves its result in vrs[queryIndex], after
	 * closing any row set already in that slot. If the query returns no row set, fcData is left
	 * untouched.
	 */
	public static void selectPrivate(int queryIndex, Connection con,
			PreparedStatement[] vps, CachedRowSet[] vrs, PlayerNode playerNode) 
			throws SQLException
	{
		String sql = "select player_id, isJoin, pass_stage_id, "
				+ "last_refresh_time, reset_times, last_friend_id, "
				+ "last_position_id, last_friend_ids, history_stage_ids, "
				+ "battle_locations, friend_left_hp, enemy_left_hp,friend_illusion,enemy_illusion from friend_campaign where player_id=?";
		
		vps[queryIndex] = con.prepareStatement(sql);
		DBEasy.closeRowSet(vrs, queryIndex);
		vrs[queryIndex] = DBEasy.doPrivateQuery(vps[queryIndex], sql, new Object[]{playerNode.getPlayerId()});
		if (vrs[queryIndex] == null)
		{
			return;
		}

		CachedRowSet rs = vrs[queryIndex];
		// Each row found overwrites the fields set below, because the query filters on player_id
		// alone.
		while (rs.next())
		{			
			FriendCampaignData fcData = playerNode.getPlayerInfo().getFriendCampaignData();
			
			int isJoin = rs.getInt("isJoin");
			int passStageId = rs.getInt("pass_stage_id");
			long lastRefreshTime = rs.getLong("last_refresh_time");
			int resetTimes = rs.getInt("reset_times");
			int lastPositionId = rs.getInt("last_position_id");
            int lastFriendId = rs.getInt("last_friend_id");
            
            fcData.initBaseValue(isJoin, passStageId, lastRefreshTime, resetTimes, lastPositionId,lastFriendId);
			
			String lastFriendIds = rs.getString("last_friend_ids");
			// A null or blank column skips the setter, so fcData keeps whatever list it already
			// held; the blob columns below, by contrast, always replace their field. Values are
			// split on commas, parsed with Integer.parseInt and deduplicated in first-seen order,
			// so "7,3,7" becomes [7, 3]. A non-numeric entry throws NumberFormatException out of
			// this method.
			if (lastFriendIds != null && !lastFriendIds.trim().equals(""))
			{
				String[] lastFriendIdList = lastFriendIds.split(",");
				
				List<Integer> tempLastFriendIds = new ArrayList<Integer>();
				for (int i = 0; i < lastFriendIdList.length; i++)
				{
					int temp = Integer.parseInt(lastFriendIdList[i]);
					if (!tempLastFriendIds.contains(temp))
					{
						tempLastFriendIds.add(temp);
					}
				}
				
				fcData.setLastFriendIds(tempLastFriendIds);
			}
			
			String historyStageIds = rs.getString("history_stage_ids");
			// Uses the same split, parse and dedup as the friend id list, so "12,12,15" becomes
			// [12, 15].
			if (historyStageIds != null && !historyStageIds.trim().equals(""))
			{
				String[] historyStageIdList = historyStageIds.split(",");
				
				List<Integer> tempHistoryStageIds = new ArrayList<Integer>();
				for (int i = 0; i < historyStageIdList.length; i++)
				{
					int temp = Integer.parseInt(historyStageIdList[i]);
					if (!tempHistoryStageIds.contains(temp))
					{
						tempHistoryStageIds.add(temp);
					}
				}
				
				fcData.setHistoryStageIds(tempHistoryStageIds);
			}
			
			// 解析好友站位
			byte[] battleLocations = rs.getBytes("battle_locations");
			// Keyed by player id, and each inner map sends an avatar guid string to its location
			// id. If the blob is null or mergeFrom throws before the loop, the map stays empty and
			// is still installed, which replaces the previous locations.
			Map<Integer, Map<String, Integer>> playerId_BattleLocations = new HashMap<Integer, Map<String, Integer>>();
			if (battleLocations != null)
			{
				DBProtocolsForServer.FriendBattleLocationsDB.Builder builder = DBProtocolsForServer.FriendBattleLocationsDB.newBuilder();
				try
				{
					builder.mergeFrom(battleLocations);
					
					for (int i = 0 ; i < builder.getPlayerLocationsCount(); i++)
					{
						DBProtocolsForServer.FriendBattleLocationsDB.PlayerBattleLocationDB playerBattleLocation = builder.getPlayerLocations(i);
						
						Map<String, Integer> mapBattleLocations = new HashMap<String, Integer>();
						for (int j = 0; j < playerBattleLocation.getBattleLocationsCount(); j++)
						{
							DBProtocolsForServer.FriendBattleLocationsDB.BattleLocationDB location = playerBattleLocation.getBattleLocations(j);
							mapBattleLocations.put(location.getGuid(), location.getLocationId());
						}
						
						playerId_BattleLocations.put(playerBattleLocation.getPlayerId(), mapBattleLocations);
					}
				}
				catch (InvalidProtocolBufferException e)
				{
					logger.error("load friend_campaign battle_locations information failed.");
				}
			}
			fcData.setPlayerId_BattleLocations(playerId_BattleLocations);
			
			// 解析好友角色信息
			byte[] playerAvatars = rs.getBytes("friend_left_hp");
			// Friend avatars get guid, resource id and remaining HP only, so battlePosition keeps
			// its default 0. If a player id repeats in the blob, the later list wins.
			Map<Integer,List<FriendAvatar>> playerId_Avatars = new HashMap<Integer,List<FriendAvatar>>();
			if (playerAvatars != null)
			{
				DBProtocolsForServer.FriendHpInfoDB.Builder builder = DBProtocolsForServer.FriendHpInfoDB.newBuilder();
				try
				{
					builder.mergeFrom(playerAvatars);
					
					for (int i = 0 ; i < builder.getFriendHpsCount(); i++)
					{
						DBProtocolsForServer.FriendHpInfoDB.FriendHp friendHp = builder.getFriendHps(i);
						List<FriendAvatar> friendAvatars = new ArrayList<FriendAvatar>();
						
						for (int j = 0; j < friendHp.getAvatarHpsCount(); j++)
						{
							DBProtocolsForServer.HpInfoDB hpInfo = friendHp.getAvatarHps(j);
							FriendAvatar friendAvatar = new FriendAvatar();
							friendAvatar.setGuid(Guid.genNewGuid(hpInfo.getGuid()));
							friendAvatar.setLeftHP(hpInfo.getLeftHP());
							friendAvatar.setResourceId(hpInfo.getResourceId());
							friendAvatars.add(friendAvatar);
						}
						playerId_Avatars.put(friendHp.getPlayerId(), friendAvatars);
					}
				}
				catch (InvalidProtocolBufferException e)
				{
					logger.error("load friend_campaign friend_left_hp information failed.");
				}
				
			}
			
			fcData.setPlayerId_Avatars(playerId_Avatars);
			
			// 查出敌人剩余的所以角色的剩余血量
			byte[] enemyAvatarBytes = rs.getBytes("enemy_left_hp");
			// Enemy avatars carry only remaining HP and battle position, so their guid and
			// resource id stay unset. Their order follows the blob.
			List<FriendAvatar> enemyAvatars = new ArrayList<FriendAvatar>();

			if (enemyAvatarBytes != null)
			{
				DBProtocolsForServer.FriendEnemyHPInfoDB.Builder builder = DBProtocolsForServer.FriendEnemyHPInfoDB.newBuilder();
				try
				{
					builder.mergeFrom(enemyAvatarBytes);
					
					for (int i = 0 ; i < builder.getEnemyLeftHPCount(); i++)
					{
						DBProtocolsForServer.HpInfoDB enemyLeftHp = builder.getEnemyLeftHP(i);
						FriendAvatar enemyAvatar = new FriendAvatar();
						enemyAvatar.setLeftHP(enemyLeftHp.getLeftHP());
						enemyAvatar.setBattlePosition(enemyLeftHp.getLocationId());
						enemyAvatars.add(enemyAvatar);
					}
				}
				catch (InvalidProtocolBufferException e)
				{
					logger.error("load friend_campaign enemy_left_hp information failed.");
				}
				
			}
			fcData.setEnemyAvatars(enemyAvatars);

			// --- illusion ---
            // 记录玩家卡牌和对应年或的关系
			byte[] friend_illuison = rs.getBytes("friend_illusion");
			// The builder exists even when the column is null, in which case the loop below runs
			// zero times and an empty map is installed. A repeated player id keeps the later
			// IllusionDB.
			DBProtocolsForServer.MirrorFriendsIllusionDB.Builder friendsIllusion_builder = DBProtocolsForServer.MirrorFriendsIllusionDB.newBuilder();
			if(friend_illuison != null){
                try
                {
                    friendsIllusion_builder.mergeFrom(friend_illuison);
                }
                catch (InvalidProtocolBufferException e)
                {
                    logger.error("load friendCampaign  friend_illusion information failed.");
                }
            }
			Map<Integer, DBProtocolsForServer.IllusionDB> playerId_IllusionDBs = new HashMap<Integer, DBProtocolsForServer.IllusionDB>();
            for(int i=0; i<friendsIllusion_builder.getFriendIllusionDBsCount(); i++)
            {
                DBProtocolsForServer.FriendIllusionDB  friendIllusionDB = friendsIllusion_builder.getFriendIllusionDBs(i);
				playerId_IllusionDBs.put(friendIllusionDB.getPlayerId(), friendIllusionDB.getIllusionDB());
            }
            fcData.setPlayerId_IllusionDBs(playerId_IllusionDBs);


            // 记录敌人和对应年或的信息
			byte[] enemy_illuison = rs.getBytes("enemy_illusion");
			// A null column leaves the default IllusionDB in place, so this load always installs a
			// non-null enemy illusion.
			DBProtocolsForServer.IllusionDB.Builder enemyIllusion_builder = DBProtocolsForServer.IllusionDB.newBuilder();
			if(enemy_illuison != null){
                try
                {
                    enemyIllusion_builder.mergeFrom(enemy_illuison);
                }
                catch (InvalidProtocolBufferException e)
                {
                    logger.error("load friendCampaign   enemy_illusion information failed.");
                }
            }
			fcData.setEnemyIllusionDB(enemyIllusion_builder.build());
		}
	}
	
	/**
	 * Reads only the first matching row. Both fields are replaced even when there is no row, in
	 * which case the map is empty and the enemy is blank. If the query fails, neither field is
	 * touched and the error is rethrown unchecked.
	 */
	public static void loadPlayerAndEnemyPosition(PlayerNode playerNode)
	{
		String sql = String.format("select robot_id, friend_player, enemy_player from friend_campaign where player_id = %d", 
				playerNode.getPlayerId());
		
		CachedRowSet rs = null;
		
		FriendCampaignData friendCampaignData = playerNode.getPlayerInfo().getFriendCampaignData();
		// Both are fresh objects, so entries from any earlier load are discarded rather than
		// merged.
		Map<Integer, FriendCampaignPlayer> playerId_Player = new HashMap<Integer, FriendCampaignPlayer>();
		FriendCampaignPlayer enemyPlayer = new FriendCampaignPlayer();

		try
		{
			rs = ServerDataGS.dbCluster.getGameDBClient().executeQuery(sql);
			
			if (rs != null)
			{
				if (rs.next())
				{
					// 解析好友信息
					byte[] friend_player = rs.getBytes("friend_player");
					if (friend_player != null)
					{
						DBProtocolsForServer.FriendPlayerDB.Builder builder = DBProtocolsForServer.FriendPlayerDB.newBuilder();
						try
						{
							builder.mergeFrom(friend_player);
							
							// Each mirror is wrapped in a FriendCampaignPlayer with robotId 0 and
							// keyed by its own player id. If an id repeats, the later entry is
							// kept.
							for (int i = 0 ; i < builder.getFriendPlayersCount(); i++)
							{
								DBProtocolsForServer.MirrorPlayerDB friendPlayer = builder.getFriendPlayers(i);
								
								FriendCampaignPlayer friendCampaignPlayer = new FriendCampaignPlayer();
								friendCampaignPlayer.setFriendPlayer(friendPlayer);
								playerId_Player.put(friendPlayer.getPlayerId(), friendCampaignPlayer);
							}
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("load friend_campaign friend_player information failed.");
						}
					}
					
					// 读出敌人Id
					int robotId = rs.getInt("robot_id");
					enemyPlayer.setRobotId(robotId);
					
					// 读出敌人信息
					byte[] enemy_player = rs.getBytes("enemy_player");
					// If the blob is null or cannot be parsed, the enemy keeps its empty default
					// mirror, and hasFriendPlayer is then true only when robotId is nonzero.
					if (enemy_player != null)
					{
						DBProtocolsForServer.MirrorPlayerDB.Builder builder = DBProtocolsForServer.MirrorPlayerDB.newBuilder();
						try
						{
							builder.mergeFrom(enemy_player);
							
							enemyPlayer.setFriendPlayer(builder.build());
						}
						catch (InvalidProtocolBufferException e)
						{
							logger.error("load friend_campaign enemy_player information failed.");
						}
					}
				}
			}
		}
		catch (SQLException e)
		{
			logger.error("load friend_campaign's  friend_player and  enemy_player infomation failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
			throw new RuntimeException(e);
		}
		finally
		{
			// The row set is closed on every path. A failure to close is only logged and does not
			// replace an exception that is already propagating.
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (SQLException e)
				{
					logger.error("load friend_campaign's  friend_player and  enemy_player infomation failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
				}
			}
		}
		
		friendCampaignData.setPlayerId_Player(playerId_Player);
		friendCampaignData.setEnemyPlayer(enemyPlayer);
	}
}
