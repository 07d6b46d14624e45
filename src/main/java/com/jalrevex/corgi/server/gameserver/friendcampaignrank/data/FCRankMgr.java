package com.jalrevex.corgi.server.gameserver.friendcampaignrank.data;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.ServerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The friend campaign ranks of the whole server: rank type 1 is the current cycle, 2 the previous
 * one. Entries are ordered by points, highest first; equal points keep the earlier one first.
 */
public class FCRankMgr
{
	private static final long CYCLE_TIME = 86400000L;

	private static FCRankMgr instance = new FCRankMgr();

	private List<SimpleFCScoreInfo> currentRank = new ArrayList<SimpleFCScoreInfo>();
	private List<SimpleFCScoreInfo> lastRank = new ArrayList<SimpleFCScoreInfo>();
	private long cycleEndTime;

	public static FCRankMgr getInstance()
	{
		return instance;
	}

	/**
	 * When now lies past the current cycle, the current rank becomes the previous one (or is
	 * dropped, when a whole cycle went by without it) and a new current rank starts.
	 */
	private void refresh(long now)
	{
		long nextRefreshTime = ServerUtil.nextRefreshTime(now, CfgDB.getDefautConfig().get_FriendCampaignConfig().get_FCRankRefreshDateTime());
		if (cycleEndTime == nextRefreshTime)
		{
			return;
		}
		if (cycleEndTime == nextRefreshTime - CYCLE_TIME)
		{
			lastRank = currentRank;
		}
		else if (cycleEndTime != 0)
		{
			lastRank = new ArrayList<SimpleFCScoreInfo>();
		}
		currentRank = new ArrayList<SimpleFCScoreInfo>();
		cycleEndTime = nextRefreshTime;
	}

	/**
	 * Puts the player's entry into the rank of the given type in place of the player's old one.
	 */
	public synchronized void addRank(SimpleFCScoreInfo info, int rankType)
	{
		refresh(System.currentTimeMillis());
		List<SimpleFCScoreInfo> rank = rankType == 1 ? currentRank : lastRank;
		Iterator<SimpleFCScoreInfo> iter = rank.iterator();
		while (iter.hasNext())
		{
			if (iter.next().getPlayerId() == info.getPlayerId())
			{
				iter.remove();
			}
		}
		if (info.getPoint() <= 0)
		{
			return;
		}
		int index = 0;
		while (index < rank.size() && (rank.get(index).getPoint() > info.getPoint()
				|| (rank.get(index).getPoint() == info.getPoint() && rank.get(index).getTime() <= info.getTime())))
		{
			index++;
		}
		rank.add(index, info);
	}

	/**
	 * Returns a copy of the first size entries of the rank of the given type.
	 */
	public synchronized List<SimpleFCScoreInfo> getSubRank(int size, int rankType, long now)
	{
		refresh(now);
		List<SimpleFCScoreInfo> rank = rankType == 1 ? currentRank : lastRank;
		return new ArrayList<SimpleFCScoreInfo>(rank.subList(0, Math.min(size, rank.size())));
	}
}
