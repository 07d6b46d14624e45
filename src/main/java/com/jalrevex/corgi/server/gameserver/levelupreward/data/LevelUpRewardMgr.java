/*
 * Records a newly claimed level on the player's in-memory reward data first, then queues the same
 * value as an asynchronous update to the player table.
 */
package com.jalrevex.corgi.server.gameserver.levelupreward.data;

import com.jalrevex.corgi.server.gameserver.levelupreward.db.LevelUpRewardDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class LevelUpRewardMgr
{
	public static void updateLevelUpReward(PlayerNode playerNode, int pickedLevel)
	{		
		playerNode.getPlayerInfo().getLevelUpRewardData().setCurrentPickedLevel(pickedLevel);
		LevelUpRewardDB.updatePickedLevel(playerNode.getPlayerId(), pickedLevel);
	}
}
