/*
 * Holds the set of level values recorded for a player's level rewards; a HashSet keeps each level
 * at most once.
 */
package com.jalrevex.corgi.server.gameserver.levelreward.data;

import java.util.HashSet;

public class LevelRewardData
{
	/** 等级奖励数据 **/
	private HashSet<Integer> levelReward;
	
	public LevelRewardData()
	{
		levelReward = new HashSet<Integer>();
	}

	public HashSet<Integer> getLevelReward()
	{
		return levelReward;
	}

	public void setLevelReward(HashSet<Integer> levelReward)
	{
		this.levelReward = levelReward;
	}
}
