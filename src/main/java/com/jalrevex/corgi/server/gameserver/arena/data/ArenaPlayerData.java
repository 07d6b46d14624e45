/*
 * Holds a player's arena counters: grade points credited from outside, and challenges used against
 * a daily cap set by VIP level. Every challenge check first calls refreshChallengePoint, which
 * clears the count once the configured daily reset has passed and records that reset time.
 */
package com.jalrevex.corgi.server.gameserver.arena.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.common.ServerUtil;

/**
 * A player's arena state: grade points (gained by rank over time, counted up to
 * lastUpdateGradePointTime), the challenges used since the last daily reset, and the arena rewards
 * taken.
 */
public class ArenaPlayerData
{
	// VIP limit type of the daily arena challenges
	private static final int VIP_LIMIT_ARENA_CHALLENGE = 2;

	/**
	 * Credited by ArenaGradeRunnable, which also moves lastUpdateGradePointTime forward in whole
	 * hours.
	 */
	private long gradePoint;
	private long lastUpdateGradePointTime;
	private int challengePoint;
	private long resetChallengePointTime;
	private int arenaRewardTimes;
	private long arenaRewardDate;

	public boolean testAddGradePoint(int change)
	{
		// Only checks that the total stays non-negative: with 5 points, a change of -5 passes and
		// -6 fails. addGradePoint applies any change without checking.
		return gradePoint + change >= 0;
	}

	public void addGradePoint(int change)
	{
		gradePoint += change;
	}

	/**
	 * Resets the used challenges first, so the state changes even when this returns false.
	 */
	public boolean testAddChallengePoint(int change, ConfigDatabase cd, int vipLevel)
	{
		refreshChallengePoint(cd);
		int count = challengePoint + change;
		// Example: with a VIP limit of 5 and 4 used, +1 is allowed (total 5) but +2 is not (total
		// 6).
		return count >= 0 && count <= cd.get_VipConfig().GetVipLimitByVipLevel(vipLevel, VIP_LIMIT_ARENA_CHALLENGE);
	}

	public boolean addChallengePoint(int change, ConfigDatabase cd, int vipLevel)
	{
		if (testAddChallengePoint(change, cd, vipLevel))
		{
			challengePoint += change;
			return true;
		}
		return false;
	}

	public void refresh(ConfigDatabase cd, int vipLevel)
	{
		refreshChallengePoint(cd);
	}

	// 到重置时间, 已用挑战次数清零; 与购买体力次数同一时刻重置
	private void refreshChallengePoint(ConfigDatabase cd)
	{
		// A stored time of 0 means the count was never reset, so the first call clears it.
		if (resetChallengePointTime == 0l || ServerUtil.isNeedRefresh(cd.get_GameConfig().get_restoreUseStaminaItemDataTime(), resetChallengePointTime))
		{
			challengePoint = 0;
			// Stores the last reset instant, not the next one, by taking the next reset minus one
			// day. For example, with resets at 05:00, a call at 10:00 gets a next reset of 05:00
			// tomorrow and stores 05:00 today.
			resetChallengePointTime = ServerUtil.nextRefreshTime(System.currentTimeMillis(), cd.get_GameConfig().get_restoreUseStaminaItemDataTime()) - 1000 * 3600 * 24;
		}
	}

	public long getGradePoint()
	{
		return gradePoint;
	}

	public void setGradePoint(long gradePoint)
	{
		this.gradePoint = gradePoint;
	}

	public long getLastUpdateGradePointTime()
	{
		return lastUpdateGradePointTime;
	}

	public void setLastUpdateGradePointTime(long lastUpdateGradePointTime)
	{
		this.lastUpdateGradePointTime = lastUpdateGradePointTime;
	}

	public int getChallengePoint()
	{
		return challengePoint;
	}

	public void setChallengePoint(int challengePoint)
	{
		this.challengePoint = challengePoint;
	}

	public long getResetChallengePointTime()
	{
		return resetChallengePointTime;
	}

	public void setResetChallengePointTime(long resetChallengePointTime)
	{
		this.resetChallengePointTime = resetChallengePointTime;
	}

	public int getArenaRewardTimes()
	{
		return arenaRewardTimes;
	}

	public void setArenaRewardTimes(int arenaRewardTimes)
	{
		this.arenaRewardTimes = arenaRewardTimes;
	}

	public long getArenaRewardDate()
	{
		return arenaRewardDate;
	}

	public void setArenaRewardDate(long arenaRewardDate)
	{
		this.arenaRewardDate = arenaRewardDate;
	}
}
