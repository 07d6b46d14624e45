/*
 * Serializes a player's whole friend campaign state into one friend_campaign row and queues it as
 * an asynchronous update. Scalars are formatted as numbers, the two id lists as quoted strings
 * from ServerUtil.listToString, and each protobuf part goes through ServerUtil.toHexString into an
 * unquoted value. Every column is rebuilt from memory on each call, so both RowFriendCampaign
 * loaders must have run before any FriendCampaignMgr call reaches here.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.db;

import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.dbclient.TableChangeEvent;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.FriendCampaignData;
import com.jalrevex.gamedata.player.PlayerNode;

public class FriendCampaignDB
{
	public static void updateFriendCampaign(PlayerNode playerNode)
	{
		FriendCampaignData fcData = playerNode.getPlayerInfo().getFriendCampaignData();
		// replace into rewrites the whole row, so any column left out of this statement would not
		// keep its stored value across a save. getLastFriendId and getEnemyPlayer take playerNode,
		// unlike the other getters.
		String sqlCommand = String.format("replace into friend_campaign (player_id, isJoin, "
				+ "pass_stage_id, last_refresh_time, reset_times, last_friend_id, "
				+ "last_position_id, last_friend_ids, history_stage_ids, battle_locations, "
				+ "friend_player, friend_left_hp, robot_id, enemy_player, enemy_left_hp,friend_illusion,enemy_illusion) "
				+ "VALUES (%d,%d,%d,%d,%d,%d,%d,'%s','%s',%s,%s,%s,%d,%s,%s,%s,%s)",
				playerNode.getPlayerId(),
				fcData.getIsJoin(),
				fcData.getPassStageId(),
				fcData.getLastRefreshTime(),
				fcData.getResetTimes(),
				fcData.getLastFriendId(playerNode),
                fcData.getLastPositionId(),
				ServerUtil.listToString(fcData.getLastFriendIds()),
				ServerUtil.listToString(fcData.getHistoryStageIds()),
				ServerUtil.toHexString(fcData.getPlayerBattleLocationsDBProtoBuff().toByteArray()),
                ServerUtil.toHexString(fcData.getPlayerIdPlayerDBProtoBuff(playerNode).toByteArray()),
                ServerUtil.toHexString(fcData.getPlayerIdAvatarsDBProtoBuff().toByteArray()),
                fcData.getEnemyPlayer(playerNode).getRobotId(),
                ServerUtil.toHexString(fcData.getEnemyPlayer(playerNode).getFriendPlayer().toByteArray()),
                ServerUtil.toHexString(fcData.getEnemyAvatarsDBProtoBuff().toByteArray()),
				ServerUtil.toHexString(fcData.getMirrorFriendsIllusionDBProtoBuff().toByteArray()) ,
				ServerUtil.toHexString(fcData.getEnemyIllusionDB().toByteArray()));
		
		// Queued rather than run inline, so the row may not be written yet when this method
		// returns. The change key is built from the player id and 2801.
		ServerDataGS.dbCluster.getGameDBClient().executeAsynchronousUpdate(
				TableChangeEvent.getKey(playerNode.getPlayerId(), 2801),
				playerNode.getPlayerId(),
				sqlCommand);
	}
}
