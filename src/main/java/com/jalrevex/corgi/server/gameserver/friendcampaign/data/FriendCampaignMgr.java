/*
 * Entry points that change a player's friend campaign state in FriendCampaignData and then persist
 * it. Each method ends with FriendCampaignDB.updateFriendCampaign, which rewrites the player's
 * whole row from memory, so any change must be made before that save. updateFriendCampaign and
 * systemRefresh change nothing themselves and only save.
 */
package com.jalrevex.corgi.server.gameserver.friendcampaign.data;

import com.jalrevex.corgi.protocol.DBProtocolsForServer;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendAvatar;
import com.jalrevex.corgi.server.gameserver.friendcampaign.data.struct.FriendCampaignPlayer;
import com.jalrevex.corgi.server.gameserver.friendcampaign.db.FriendCampaignDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.List;
import java.util.Map;

public class FriendCampaignMgr
{
	public static void updateFriendCampaign(PlayerNode playerNode)
	{
		FriendCampaignDB.updateFriendCampaign(playerNode);
	}
	
	public static void systemRefresh(PlayerNode playerNode)
	{
		FriendCampaignDB.updateFriendCampaign(playerNode);
	}
	
	public static void joinFriendCampaign(PlayerNode playerNode, 
										List<Integer> friendIds,
										Map<Integer, FriendCampaignPlayer> friendPlayers,
										Map<Integer, List<FriendAvatar>> friendAvatars,
										FriendCampaignPlayer enemyPlayer,
										List<FriendAvatar> enemyAvatars,
										int positionId,
										int enemyPlayerId,
										Map<Integer, DBProtocolsForServer.IllusionDB> playerId_IllusionDBs,
										DBProtocolsForServer.IllusionDB enemyIllusionDB)
	{
		FriendCampaignData fcData = playerNode.getPlayerInfo().getFriendCampaignData();

		// All data for the new run, namely friends, their avatars, the enemy and the illusion
		// records, goes to FriendCampaignData in one call, and only then is saved.
		fcData.joinFriendCampaign(playerNode, friendPlayers, friendIds, friendAvatars, enemyPlayer, enemyAvatars, positionId, enemyPlayerId, playerId_IllusionDBs, enemyIllusionDB);

		FriendCampaignDB.updateFriendCampaign(playerNode);
	}
	
	public static void resetFriendCampaign(PlayerNode playerNode)
	{
		FriendCampaignData fcData = playerNode.getPlayerInfo().getFriendCampaignData();
		
		// The reset happens in memory first, and only the save that follows makes it persistent.
		fcData.resetFriendCampaign();
		
		FriendCampaignDB.updateFriendCampaign(playerNode);
	}
}
