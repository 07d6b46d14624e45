/*
 * Holds one player's standing in one week: the settled weekly best, the current day's result,
 * daily flags and a short anti-abuse combat lock. Day data is folded into the week data lazily.
 * This happens when setDayPoint, refreshWeekPoint or resetPlayerInfo sees a different day than
 * daySetTime. At that point a dayPoint above weekPoint replaces weekPoint, weekLayer and
 * weekSetTime. getRealWeekPoint computes the sort key RankMgr's comparator uses without changing
 * any field. Day boundaries come from RankMgr.getDay.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.data;

import ClientServerCommon.MelaleucaFloorConfig;

import com.jalrevex.corgi.server.common.ServerUtil;

public class Rank
{

	private int		palyerId;
	/**
	 * 第几周
	 */
	private int		week;
	/**
	 * 本周最高得分
	 */
	private int		weekPoint;				// 本周当前得分，同时也是当周拿过的最高得分
	/**
	 * 本周达到最高得分时到最高层
	 */
	private int		weekLayer;
	/**
	 * 得到本周最高得分时间
	 */
	private long	weekSetTime;
	/**
	 * 本周达到的最高得分排名
	 */
	private int		weekRank;

	/**
	 * 当天最高得分
	 */
	private int		dayPoint;
	/**
	 * 当天达到最高得分时，玩家达到第几层
	 */
	private int		dayLayer;

	/**
	 * 当天的挑战失败次数
	 */
	private int			dayFailsCount;

	/**
	 * Set by MelaleucaMgr.setDayChallenged and cleared by resetPlayerInfo.
	 */
	private boolean dayChallenged;
	

	/**
	 * 当日得分设置时间
	 */
	private long daySetTime;
	
	/**
	 * 当日首杀
	 */
	private boolean isDailyFirst = true;
	
	/**
	 *	防刷战斗锁的开始时间
	 */
	private long combatLockTime = 0L;
	/**
	 * 最大上锁时间
	 */
	public static final long MAX_LOCK_TIME = 10000L;
	
	
	
	public Rank(){}

	public Rank(int playerId, int week)
	{
		this.palyerId = playerId;
		this.week = week;
	}
	
	/**
	 * 判断防刷战斗锁
	 */
	private boolean isCombatLock() 
	{
		// A zero time means unlocked, and a lock expires on its own after MAX_LOCK_TIME. For
		// example, a lock taken at t blocks a call at t+9999 and allows one at t+10000.
		if (combatLockTime > 0L) 
		{
			return (combatLockTime + MAX_LOCK_TIME) > System.currentTimeMillis();
		}
		return false;
	}
	
	/**
	 * 设置防刷战斗锁
	 */
	public synchronized boolean combatLock() 
	{
		// Synchronized, so the check and the set happen atomically per Rank and two concurrent
		// fights cannot both get true. A holder that never calls combatUnlock blocks others only
		// until the lock expires.
		if (isCombatLock()) 
		{
			return false;
		}
		combatLockTime = System.currentTimeMillis();
		return true;
	}
	
	/**
	 * 解除防刷战斗锁
	 */
	public synchronized void combatUnlock() 
	{
		this.combatLockTime = 0;
	}

	/**
	 * 得到真实的本周最高得分，用来排序。
	 * 与daySetTime同一天时只返回week信息；否则返回weekPoint和dayPoint中大的那个，同分取week信息。
	 */
	public RankInfo getRealWeekPoint(long time)
	{
		// On the same day as daySetTime, today's score may still rise, so only the settled week
		// values count.
		if (RankMgr.getDay(time) == RankMgr.getDay(daySetTime))
		{
			return new RankInfo(weekPoint, weekLayer, weekSetTime);
		}
		
		// A tie keeps the week values and therefore the earlier time.
		return weekPoint >= dayPoint ? new RankInfo(weekPoint, weekLayer, weekSetTime) : new RankInfo(dayPoint, dayLayer, daySetTime);
	}
	
	/**
	 * 设置day信息，如果是首次进入，就把之前的day当做week存下来
	 * @param time 当前时间
	 * @param point
	 * @param layer
	 */
	public void setDayPoint(long time, int point, int layer)
	{
		// A same-day update must be strictly higher, so an equal score keeps the earlier time and
		// layer.
		if (RankMgr.getDay(time) == RankMgr.getDay(daySetTime))		//如果是当天再次设置，要求比之前记录的高
		{
			if (point > dayPoint)
			{
				dayPoint = point;
				dayLayer = layer;
				daySetTime = time;
			}
			return;
		}
		
		// On a new day, the previous day's score is folded in before being overwritten. For
		// example, weekPoint 50 and a previous dayPoint 70 make weekPoint 70, then dayPoint
		// becomes the new point.
		if (dayPoint > weekPoint)									//当天首次进入，如果之前的分数高于本周最高，就存下来
		{
			weekPoint = dayPoint;
			weekLayer = dayLayer;
			weekSetTime = daySetTime;
		}
		
		dayPoint = point;
		dayLayer = layer;
		daySetTime = time;
	}
	
	/**
	 * Performs the same fold without new day values. It does nothing on the same day, so
	 * RankMgr.sortRanks can call it repeatedly.
	 */
	public void refreshWeekPoint(long time)
	{
		if (RankMgr.getDay(time) != RankMgr.getDay(daySetTime))
		{
			if (dayPoint > weekPoint)
			{
				weekPoint = dayPoint;
				weekLayer = dayLayer;
				weekSetTime = daySetTime;
			}
		}
	}
	
	/**
	 * 检测日排名数据是否需要重置数据
	 * @param melaleucaFloorConfig
	 */
	public boolean isNeedReset(MelaleucaFloorConfig melaleucaFloorConfig)
	{
		// Delegates to ServerUtil.isNeedRefresh with the configured reset time and the time day
		// data was last set.
		return ServerUtil.isNeedRefresh(melaleucaFloorConfig.ToDateTime(melaleucaFloorConfig.get_ThisWeeekRankResetTime()), daySetTime);
	}

	/**
	 * 把之前的day信息存入week后清空当天数据
	 */
	public void resetPlayerInfo()
	{
		// Folds first so the previous day's score is not lost. daySetTime becomes now, so the
		// zeroed values count as today's and a later setDayPoint today needs a strictly higher
		// point.
		long now = System.currentTimeMillis();
		refreshWeekPoint(now);
		dayPoint = 0;
		dayLayer = 0;
		dayFailsCount = 0;
		dayChallenged = false;
		isDailyFirst = true;
		daySetTime = now;
	}

	/**
	 * An immutable snapshot of the point, layer and time used as the sort key. Being a non-static
	 * inner class, each instance keeps a reference to its Rank.
	 */
	public class RankInfo
	{
		public final int point;
		public final int layer;
		public final long time;
		
		public RankInfo(int point, int layer, long time)
		{
			this.point = point;
			this.layer = layer;
			this.time = time;
		}
	}

	@Override
	public String toString()
	{
		return weekPoint + " " + weekRank + " " + dayPoint;
	}

	public int getPalyerId()
	{
		return palyerId;
	}

	public void setPalyerId(int palyerId)
	{
		this.palyerId = palyerId;
	}

	public int getWeek()
	{
		return week;
	}

	public void setWeek(int week)
	{
		this.week = week;
	}

	public int getWeekPoint()
	{
		return weekPoint;
	}

	public void setWeekPoint(int weekPoint)
	{
		this.weekPoint = weekPoint;
	}

	public int getWeekLayer()
	{
		return weekLayer;
	}

	public void setWeekLayer(int weekLayer)
	{
		this.weekLayer = weekLayer;
	}

	public int getWeekRank()
	{
		return weekRank;
	}

	public void setWeekRank(int weekRank)
	{
		this.weekRank = weekRank;
	}

	public int getDayPoint()
	{
		return dayPoint;
	}

	/**
	 * Accepts zero and positive changes.
	 */
	public boolean testDayPoint(int change)
	{
		if (change < 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Unlike setDayPoint(long, int, int), this adds without folding an earlier day's score into
	 * the week values and moves daySetTime to now.
	 */
	public boolean addDayPoint(int change)
	{
		if (testDayPoint(change))
		{
			dayPoint = dayPoint + change;
			daySetTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	/**
	 * Raw setter: daySetTime is not updated and nothing is folded.
	 */
	public void setDayPoint(int dayPoint)
	{
		this.dayPoint = dayPoint;
	}

	public int getDayLayer()
	{
		return dayLayer;
	}

	public void setDayLayer(int dayLayer)
	{
		this.dayLayer = dayLayer;
	}

	public long getDaySetTime()
	{
		return daySetTime;
	}

	public void setDaySetTime(long daySetTime)
	{
		this.daySetTime = daySetTime;
	}

	public int getDayFailsCount()
	{
		return dayFailsCount;
	}

	public void setDayFailsCount(int dayFailsCount)
	{
		this.dayFailsCount = dayFailsCount;
	}

	public long getWeekSetTime()
	{
		return weekSetTime;
	}

	public void setWeekSetTime(long weekSetTime)
	{
		this.weekSetTime = weekSetTime;
	}

	public boolean isDayChallenged()
	{
		return dayChallenged;
	}

	public void setDayChallenged(boolean dayChallenged)
	{
		this.dayChallenged = dayChallenged;
	}

	public boolean isDailyFirst()
	{
		return isDailyFirst;
	}

	public void setDailyFirst(boolean isDailyFirst)
	{
		this.isDailyFirst = isDailyFirst;
	}
	
	

}
