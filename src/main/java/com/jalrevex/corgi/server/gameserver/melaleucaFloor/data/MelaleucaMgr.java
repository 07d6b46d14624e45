/*
 * Static helpers that change a player's Rank or MelaleucaFloorData and immediately write the
 * changed object back through MelaleucaFloorRankDB or PlayerDB. Most of them return early when the
 * change would be a no-op, so no database write happens then. Two read-only checks fetch the
 * player's Rank from the RankMgr singleton, using the current week from RankMgr.getThisWeek. One
 * check is whether the player has already challenged today; the other is whether an unclaimed
 * weekly reward exists.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.data;

import ClientServerCommon.ConfigDatabase;

import com.jalrevex.corgi.server.gameserver.melaleucaFloor.db.MelaleucaFloorRankDB;
import com.jalrevex.gamedata.player.PlayerDB;
import com.jalrevex.gamedata.player.PlayerNode;

public class MelaleucaMgr
{
	/**
	 * 重置玩家的排名信息
	 * @param playerId
	 * @param rank   玩家排名信息
	 */
	public static void resetPlayerDayRank(int playerId, Rank rank)
	{
		rank.resetPlayerInfo();
		MelaleucaFloorRankDB.updateRankInfo(playerId, rank);
	}

	/**
	 * 玩家胜利增加当前得分
	 * @param playerId
	 * @param changePoint
	 * @param timeNow
	 */
	public static void addPlayrDayPointAndLayer(int playerId, Rank rank, int changePoint, int changeLayer, long timeNow)
	{
		// The call is skipped only when both deltas are non-positive, so a negative delta still
		// passes if the other one is positive. Rank.setDayPoint may then ignore a same-day total
		// that is not above the stored dayPoint, yet the Rank is still written to the database.
		if (changePoint <= 0 && changeLayer <= 0)
		{
			return;
		}
		rank.setDayPoint(timeNow, rank.getDayPoint() + changePoint, rank.getDayLayer() + changeLayer);
		MelaleucaFloorRankDB.updateRankInfo(playerId, rank);
	}

	/**
	 * 增加玩家当天的挑战失败次数
	 * @param playerId
	 * @param failsCost
	 */
	public static void addPlayerFailsCount(int playerId, Rank rank, int failsCost)
	{
		// A zero or negative cost leaves the count and the database untouched.
		if (failsCost <= 0)
		{
			return;
		}
		rank.setDayFailsCount(rank.getDayFailsCount() + failsCost);
		MelaleucaFloorRankDB.updateRankInfo(playerId, rank);
	}

	public static void setDayChallenged(int playerId, Rank rank)
	{
		if (rank.isDayChallenged())
		{
			return;
		}
		rank.setDayChallenged(true);
		MelaleucaFloorRankDB.updateRankInfo(playerId, rank);
	}
	
	/**
	 * 设置玩家不为每日首杀
	 */
	public static boolean setDailyFirst(int playerId, Rank rank)
	{
		// Returns true only for the call that flips the flag from true to false. A caller can
		// therefore act once per day: resetPlayerInfo sets the flag back to true.
		if (!rank.isDailyFirst())
		{
			return false;
		}
		rank.setDailyFirst(false);
		MelaleucaFloorRankDB.updateRankInfo(playerId, rank);
		return true;
	}

	/**
	 * 更新玩家的最高通过层数
	 * @param maxPassLayer
	 */
	public static void updatePlayerMaxPassLayer(int playerId, MelaleucaFloorData melaleucaFloorData, int maxPassLayer)
	{
		// The value only ever rises. For example, with 12 stored, passing 10 or 12 does nothing,
		// while passing 13 stores and saves.
		if (maxPassLayer <= melaleucaFloorData.getMaxPassLayer())
		{
			return;
		}
		melaleucaFloorData.setMaxPassLayer(maxPassLayer);
		PlayerDB.updatePlayerMelaleucaFloorData(playerId, melaleucaFloorData);
	}

	/**
	 * 记录玩家领取周奖励的周数
	 * @param getRewardWeek
	 */
	public static void getPlayerWeekReward(int playerId, MelaleucaFloorData melaleucaFloorData, int getRewardWeek)
	{
		// Only equality is checked, so any different week is stored, including an earlier one.
		if (melaleucaFloorData.getGetRewardWeek() == getRewardWeek)
		{
			return;
		}
		melaleucaFloorData.setGetRewardWeek(getRewardWeek);
		PlayerDB.updatePlayerMelaleucaFloorData(playerId, melaleucaFloorData);
	}


	/**
	 * 删除超出显示周数的player排名
	 * @param playerId
	 */
	public static void deletePlayerRank(int playerId, int weekNow)
	{
		MelaleucaFloorRankDB.deleteTimeOutPlayerRankInfo(playerId, weekNow);
	}

	/**
	 * 玩家打过关卡后调用，判断是不是每日首杀
	 */
	public static boolean isDailyFirstPass(PlayerNode playerNode, ConfigDatabase cd)
	{
		// Fetches this week's Rank, creating it if needed. The day data is reset first when due,
		// so the previous day's dayChallenged flag is cleared before it is read. The result is
		// that flag: true when the player has already challenged today.
		int week = RankMgr.getThisWeek();
		int playerId = playerNode.getPlayerId();
		Rank rank = RankMgr.getInstance().getPlayerRank(playerId, week, true);
		if (rank.isNeedReset(cd.get_MelaleucaFloorConfig()))
		{
			MelaleucaMgr.resetPlayerDayRank(playerId, rank);
		}
		if (rank.isDayChallenged())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 玩家可以领取周排名奖励
	 */
	public static boolean canPickWeekReward(PlayerNode playerNode, ConfigDatabase cd)
	{
		int thisWeek = RankMgr.getThisWeek();
		int playerId = playerNode.getPlayerId();
		
		// Null when no past week inside the kept window has a non-zero weekRank.
		Rank rank = RankMgr.getInstance().getRewardWeekRank(playerId, thisWeek);
		if(null == rank || rank.getWeekPoint() == 0)
		{
			return false;
		}
		
		MelaleucaFloorData melaleucaFloorData = playerNode.getPlayerInfo().getMelaleucaFloorData();
		// The reward for that ranked week has already been recorded.
		if (rank.getWeek() == melaleucaFloorData.getGetRewardWeek())
		{
			return false;
		}
		
		return true;
		
	}
	

}
