package com.jalrevex.corgi.server.gameserver.friendcampaignrank.data;

import ClientServerCommon.FriendCampaignConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.ServerUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player's friend campaign points: the points of the current cycle (own points plus what each
 * friend contributed), the points of the previous cycle, and whether the rank reward was picked.
 * A cycle ends at the configured rank refresh time of day.
 */
public class FCScoreData
{
	private static final long CYCLE_TIME = 86400000L;

	private int selfPoint;
	private Map<Integer, Integer> friendPoints = new ConcurrentHashMap<Integer, Integer>();
	private int lastPoint;
	private long updateTime;
	private long lastUpdateTime;
	private long cycleEndTime;
	private boolean rewardPicked;

	/**
	 * Starts a new cycle when now lies past the cycle the points belong to. The points move to the
	 * previous cycle when that cycle is the one right before now's, else they are dropped.
	 */
	public void refreshContributeFCScoreInfos(long now, int vipLevel)
	{
		FriendCampaignConfig cfg = CfgDB.getDefautConfig().get_FriendCampaignConfig();
		long nextRefreshTime = ServerUtil.nextRefreshTime(now, cfg.get_FCRankRefreshDateTime());
		if (cycleEndTime == nextRefreshTime)
		{
			return;
		}
		if (cycleEndTime == nextRefreshTime - CYCLE_TIME)
		{
			lastPoint = getCurrentPoint();
			lastUpdateTime = updateTime;
		}
		else
		{
			lastPoint = 0;
			lastUpdateTime = 0;
		}
		selfPoint = 0;
		friendPoints.clear();
		updateTime = 0;
		rewardPicked = false;
		cycleEndTime = nextRefreshTime;
	}

	public void addPlayerScore(int vipLevel, int point, long now)
	{
		selfPoint += point;
		updateTime = now;
	}

	public void addFriendScore(int friendId, int vipLevel, int point, long now)
	{
		Integer old = friendPoints.get(friendId);
		friendPoints.put(friendId, old == null ? point : old + point);
		updateTime = now;
	}

	private int getCurrentPoint()
	{
		int point = selfPoint;
		for (Integer friendPoint : friendPoints.values())
		{
			point += friendPoint;
		}
		return point;
	}

	/**
	 * rankType 1 gives the current cycle's points, any other the previous cycle's.
	 */
	public int getPoint(int playerId, int rankType)
	{
		return rankType == 1 ? getCurrentPoint() : lastPoint;
	}

	public SimpleFCScoreInfo getCurrentSimpleFCScoreInfo(int playerId)
	{
		return new SimpleFCScoreInfo(playerId, getCurrentPoint(), updateTime);
	}

	public SimpleFCScoreInfo getLastSimpleFCScoreInfo(int playerId)
	{
		return new SimpleFCScoreInfo(playerId, lastPoint, lastUpdateTime);
	}

	public boolean isOnCurrentRank(int playerId)
	{
		return getCurrentPoint() > 0;
	}

	public boolean isOnLastRank(int playerId)
	{
		return lastPoint > 0;
	}

	public boolean isRewardPicked()
	{
		return rewardPicked;
	}

	public void pickReward()
	{
		rewardPicked = true;
	}

	public int getSelfPoint()
	{
		return selfPoint;
	}

	public Map<Integer, Integer> getFriendPoints()
	{
		return friendPoints;
	}

	public int getLastPoint()
	{
		return lastPoint;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public long getLastUpdateTime()
	{
		return lastUpdateTime;
	}

	public long getCycleEndTime()
	{
		return cycleEndTime;
	}

	public void load(int selfPoint, String friendPointsStr, int lastPoint, long updateTime, long lastUpdateTime, long cycleEndTime,
			boolean rewardPicked)
	{
		this.selfPoint = selfPoint;
		this.friendPoints.clear();
		if (friendPointsStr != null && !friendPointsStr.isEmpty())
		{
			for (String pair : friendPointsStr.split(","))
			{
				String[] kv = pair.split(":");
				this.friendPoints.put(Integer.parseInt(kv[0]), Integer.parseInt(kv[1]));
			}
		}
		this.lastPoint = lastPoint;
		this.updateTime = updateTime;
		this.lastUpdateTime = lastUpdateTime;
		this.cycleEndTime = cycleEndTime;
		this.rewardPicked = rewardPicked;
	}

	public String friendPointsToString()
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, Integer> entry : friendPoints.entrySet())
		{
			if (sb.length() > 0)
			{
				sb.append(',');
			}
			sb.append(entry.getKey()).append(':').append(entry.getValue());
		}
		return sb.toString();
	}
}
