/*
 * Keeps up to WEEK_SIZE Ranks for one player in insertion order, with the oldest at the head.
 * Adding past the cap drops the oldest entries and asks MelaleucaMgr to delete timed-out rows from
 * the database. It also selects the week a weekly reward can be claimed for.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.data;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 单个玩家的各周排名记录，最多保留WEEK_SIZE周
 */
public class RankList
{
	/**
	 * 最近几周的排名情况
	 */
	private ConcurrentLinkedQueue<Rank> weekRanks;
	
	public static int WEEK_SIZE = 3;

	public RankList()
	{
		weekRanks = new ConcurrentLinkedQueue<>();
	}

	/**
	 * 创建了一个新周的数据
	 * @param rank
	 */
	public void newWeekRank(Rank rank)
	{
		weekRanks.add(rank);
		boolean isNeedDelete = false;
		while (weekRanks.size() > WEEK_SIZE)
		{
			weekRanks.poll(); //检索并移除此列表的头（第一个元素）。 
			isNeedDelete = true;
		}
		
		if (isNeedDelete)	//如果有超出显示周数的，从数据库里除去
		{
			// The newest rank's week is passed; MelaleucaFloorRankDB decides which of the player's
			// rows are out of range.
			MelaleucaMgr.deletePlayerRank(rank.getPalyerId(), rank.getWeek());
		}
	}
	
	public Rank getWeekRank(int week)
	{
		for(Rank r : weekRanks)
		{
			if (r.getWeek() == week)
			{
				return r;
			}
		}
		return null;
	}
	
	public Rank getRewardWeekRank(int thisWeek)
	{
		Rank lastRewardWeek = null;
		for(Rank r : weekRanks)
		{
			// Skips unranked entries (weekRank 0), the current week, and weeks WEEK_SIZE or more
			// back. Later entries overwrite earlier ones, so the last qualifying one in queue
			// order wins. For example, with thisWeek 10 and WEEK_SIZE 3, only weeks 8 and 9 can
			// qualify.
			if (0 == r.getWeekRank() || thisWeek == r.getWeek() || thisWeek - r.getWeek() >= WEEK_SIZE)
			{
				continue;
			}
			lastRewardWeek = r;
		}
		return lastRewardWeek;
	}



}
