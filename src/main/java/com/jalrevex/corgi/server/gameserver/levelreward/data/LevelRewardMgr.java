/*
 * Static helpers over the per-player level set held in LevelRewardData. addLevelReward records one
 * level and saves the whole set to the database. setLevelRewardSets replaces the set in memory
 * only. getCanGetLevelRewardId scans the configured upgrade rewards for the first one the player
 * has reached but not yet recorded.
 */
package com.jalrevex.corgi.server.gameserver.levelreward.data;

import ClientServerCommon.ConfigDatabase;
import ClientServerCommon.LevelRewardConfig;

import com.jalrevex.corgi.server.gameserver.levelreward.db.LevelRewardDB;
import com.jalrevex.gamedata.player.PlayerNode;

import java.util.ArrayList;

public class LevelRewardMgr
{
	/**
	 * 给玩家添加一个等级奖励
	 **/
	public static void addLevelReward(PlayerNode playerNode, int level)
	{
		// A level already in the set is skipped, so the database is written only when the set
		// actually changes.
		if (false == playerNode.getPlayerInfo().getLevelRewardData().getLevelReward().contains(new Integer(level)))
		{
			playerNode.getPlayerInfo().getLevelRewardData().getLevelReward().add(new Integer(level));
			LevelRewardDB.updateLevelReward(playerNode.getPlayerId(), playerNode.getPlayerInfo().getLevelRewardData().getLevelReward());
		}
	}
	
	public static boolean setLevelRewardSets(ArrayList<Integer> level, PlayerNode playerNode)
	{
		// A null list leaves the existing set untouched and returns false; otherwise the set is
		// cleared and refilled, with no database write.
		if (level == null)
			return false;
		
		playerNode.getPlayerInfo().getLevelRewardData().getLevelReward().clear();
		for (Integer lev : level)
		{
			playerNode.getPlayerInfo().getLevelRewardData().getLevelReward().add(lev);
		}
		
		return true;
	}

	/**
	 * 得到可以领取的等级奖励id,返回值0，说明暂时没有可以领的奖励
	 **/
	public static int getCanGetLevelRewardId(PlayerNode playerNode, ConfigDatabase cd)
	{
		LevelRewardConfig levelRewardConfig = cd.get_LevelRewardConfig();

		// Config order decides which reward is returned. For example, a level-12 player with {5}
		// recorded and entries at levels 5, 10 and 15 gets the id of the level-10 entry; with no
		// match the method returns 0.
		for (int i = 0; i < levelRewardConfig.Get_upgradeRewardsCount(); i++)
		{
			LevelRewardConfig.UpgradeReward upgradeReward = levelRewardConfig.Get_upgradeRewardsByIndex(i);
			int level = upgradeReward.get_level();
			if (playerNode.getGamePlayer().getLevel() >= level && false == playerNode.getPlayerInfo().getLevelRewardData().getLevelReward().contains(new Integer(level)))
			{
				return upgradeReward.get_id();
			}
		}
		return 0;
	}
}
