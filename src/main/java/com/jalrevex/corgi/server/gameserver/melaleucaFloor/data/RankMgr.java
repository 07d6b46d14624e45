/*
 * Singleton that keeps every player's recent weekly Ranks in memory and builds the cached ranking
 * lists for this week and last week. init loads WEEK_SIZE weeks from the database into
 * playerRanksMap, then sorts them and builds both display lists. After that, callers poll
 * isNeedResetThisWeekRank and isNeedResetLastWeekRank and call the matching reset. Each reset
 * re-sorts that week's scoring ranks, writes 1-based weekRank values, and picks the displayed
 * entries from the configured show rules. Week and day numbers come from fixed arithmetic on epoch
 * milliseconds shifted by the configured time-zone hours.
 */
package com.jalrevex.corgi.server.gameserver.melaleucaFloor.data;

import ClientServerCommon.ConvertTicksToMs;
import ClientServerCommon.MelaleucaFloorConfig;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.melaleucaFloor.db.MelaleucaFloorRankDB;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class RankMgr
{
	/**
	 * 上周排名数据列表
	 */
	private ArrayList<Rank> lastWeekRank = new ArrayList<>();
	/**
	 * 本周排名数据列表
	 */
	private ArrayList<Rank> thisWeekRank = new ArrayList<>();
	/**
	 * 排行榜下次重置的时间
	 */
	private long lastWeekRankNextResetTime;
	/**
	 * Both next-reset times stay 0 until init runs, so the isNeedReset checks return true before
	 * then.
	 */
	private long thisWeekRankNextResetTime;
	
	/**
	 * 所有玩家最近几周的排名数据
	 */
	private ConcurrentHashMap<Integer, RankList> playerRanksMap;
	
	
	private static RankMgr instance = new RankMgr();
	
	public static long WEEK_PER_MS = 604800000;
	public static long DAY_PER_MS = 86400000;
	/**
	 * Computed once at class load from the configured zone in hours. For example, 8 gives
	 * 28800000.
	 */
	public static long TIMEZONE_OFFSET_MS = TimeZoneData.getTimeZone() * 3600 * 1000;
	/**
	 * 周数计算的偏移，使每周从时区内的周一开始
	 */
	public static long OFFSET_MS = 4 * DAY_PER_MS - TIMEZONE_OFFSET_MS; //1970-1-1,0:0:0 是周四
	
	private RankMgr()
	{
		playerRanksMap = new ConcurrentHashMap<Integer, RankList>();
	}
	
	public static RankMgr getInstance()
	{
		return instance;
	}
	
	public static int getThisWeek()
	{
		// Equivalent to getWeek(System.currentTimeMillis()).
		return (int) ((System.currentTimeMillis() - OFFSET_MS) / WEEK_PER_MS);
	}
	
	/**
	 * 根据对应时间戳，获得格里高利历对应唯一周数。1970年1月1日为第0周。
	 * @param now 1970-1-1 0:0:0算的时间戳。毫秒。
	 */
	public static int getWeek(long now)
	{
		return (int) ((now - OFFSET_MS) / WEEK_PER_MS);
	}
	
	/**
	 * 根据对应时间戳，获得格里高利历对应唯一天数。1970年1月1日为第0天。
	 * @param now 1970-1-1 0:0:0算的时间戳。毫秒。
	 */
	public static int getDay(long now)
	{
		// The zone offset is added so the day number changes at local midnight.
		return (int) ((now + TIMEZONE_OFFSET_MS) / DAY_PER_MS);
	}

	/**
	 * 重置本周排行榜，并计算下次重置时间
	 */
	public synchronized void resetThisWeekRank(long time, MelaleucaFloorConfig config)
	{
		long cfgTime = ConvertTicksToMs.DateTimeToInt64(config.ToDateTime(config.get_ThisWeeekRankResetTime()));
		long cfgTimeWithZone = ServerUtil.getLongForJava(cfgTime, TimeZoneData.getTimeZone());
		long nextResetTime = ServerUtil.getNextRefreshTime(time, cfgTimeWithZone);
		// Uses the same week boundaries as getWeek. On Monday the list is left empty, and
		// getPlayerPredictRank then ranks against last week.
		if((time - OFFSET_MS) % WEEK_PER_MS < DAY_PER_MS)
		{
			//此种情况设置排行榜为空
			thisWeekRank = new ArrayList<Rank>();
			thisWeekRankNextResetTime = nextResetTime;
			return;
		}
		
		// On other days, this week's scoring ranks are collected, sorted with weekRank assigned,
		// and filtered into the display list.
		int week = getWeek(time);
		List<Rank> ranks = genPlayerWeekRank(week);
		thisWeekRank = generateWeekRank(time, ranks, config);
		thisWeekRankNextResetTime = nextResetTime;
	}
	
	/**
	 * 重置上周排行榜，并计算下周的重置时间
	 */
	public synchronized void resetLastWeekRank(long time, MelaleucaFloorConfig config)
	{
		long cfgTime = ConvertTicksToMs.DateTimeToInt64(config.ToDateTime(config.get_LastWeekRankResetTime()));
		long cfgTimeWithZone = ServerUtil.getLongForJava(cfgTime, TimeZoneData.getTimeZone());

		// Unlike resetThisWeekRank, the next time comes from nextWeekResetTime, so it lies a whole
		// number of weeks after the configured last-week reset time.
		long nextResetTime = nextWeekResetTime(time, cfgTimeWithZone);
		int week = getWeek(time) - 1;
		List<Rank> ranks = genPlayerWeekRank(week);
		lastWeekRank = generateWeekRank(time, ranks, config);
		lastWeekRankNextResetTime = nextResetTime;
	}
	
	/**
	 * 前两周的排行不生成缓存，只排好序
	 * @param time
	 * @param config
	 */
	private void resetWeekBeforeLastWeekRank(long time, MelaleucaFloorConfig config)
	{
		// Only sorted, so that weekRank is set on those Rank objects. RankList.getRewardWeekRank
		// needs a non-zero weekRank to offer a reward.
		int week = getWeek(time) - 2;
		List<Rank> ranks = genPlayerWeekRank(week);
		sortRanks(time, ranks, config);
	}

	/**
	 * 生成指定周玩家排名列表
	 * @param week
	 */
	private List<Rank> genPlayerWeekRank(int week)
	{
		List<Rank> ranks = new ArrayList<Rank>();

		for (RankList rl : playerRanksMap.values())
		{
			if(null == rl)
			{
				continue;
			}
			
			Rank r = rl.getWeekRank(week);
			// Ranks with no points are left out, keep weekRank 0, and can therefore never be
			// picked for a reward.
			if (null != r && (r.getWeekPoint() > 0 || r.getDayPoint() > 0))
			{
				ranks.add(r);
			}
		}
		return ranks;
	}
	
	/**
	 * 为本周/上周排名列表按分数排序
	 */
	private void sortRanks(long time, List<Rank> ranks, MelaleucaFloorConfig config)
	{
		if (null == ranks || 0 == ranks.size())
		{
			return;
		}
		// The comparator reads getRealWeekPoint without changing anything. refreshWeekPoint then
		// folds any earlier day's score into weekPoint, so the zero check and later reads see the
		// sorted value. Ranks from the first zero weekPoint onward keep whatever weekRank they
		// already had.
		Collections.sort(ranks, new RankComparator(time));
		for (int i = 0; i < ranks.size(); i++)
		{
			ranks.get(i).refreshWeekPoint(time);
			//已按分数从高到低排序，遇到得分为0的，后面的也都为0，直接break
			if(0 == ranks.get(i).getWeekPoint())
			{
				break;
			}
			ranks.get(i).setWeekRank(i + 1);
		}
	}
	
	/**
	 * 按显示规则从排好序的列表中取出要显示的排行
	 * @param ranks
	 */
	private ArrayList<Rank> generateWeekRank(long time, List<Rank> ranks, MelaleucaFloorConfig config)
	{
		ArrayList<Rank> weekRank = new ArrayList<Rank>();

		//把玩家列表按分数排序
		sortRanks(time, ranks, config);
		
		// The indexes are 1-based positions in the sorted list.
		ArrayList<Integer> indexs = getRankIndex(config);
		
		for (Integer i : indexs)
		{
			// Stopping rather than skipping relies on the positions being ascending, as
			// getRankIndex yields them when each rule's From exceeds the previous one.
			if(i > ranks.size())
			{
				break;
			}
			Rank r = ranks.get(i - 1);
			if(null == r || 0 >= r.getWeekPoint())
			{
				continue;
			}
			
			weekRank.add(r);
		}

		return weekRank;
	}
	
	/**
	 * 按配置的显示规则解析出要显示的名次List
	 */
	private ArrayList<Integer> getRankIndex(MelaleucaFloorConfig config)
	{
		ArrayList<Integer> indexs = new ArrayList<Integer>();

		// Each rule covers positions from its own From up to the next rule's From, in steps of its
		// Step. On the last rule, next is still that rule itself, so it adds nothing and only
		// marks where the previous rule ends. For example, rules (From 1, Step 1), (From 10, Step
		// 5) and (From 50) give 1..9 and then 10, 15, ..., 45.
		MelaleucaFloorConfig.RankShowRule next = null;
		for (int i = 0; i < config.Get_RankShowRulesCount(); i++)
		{
			if (i < config.Get_RankShowRulesCount() - 1)
			{
				next = config.Get_RankShowRulesByIndex(i + 1);
			}
			for (int from = config.Get_RankShowRulesByIndex(i).get_From(); from < next.get_From(); from += config.Get_RankShowRulesByIndex(i).get_Step())
			{
				indexs.add(from);
			}

		}

		return indexs;
	}
	
	/**
	 * 获取指定玩家指定周的排名数据，build为true时不存在则创建
	 * @param playerId
	 * @param week
	 * @param build
	 */
	public Rank getPlayerRank(int playerId, int week, boolean build)
	{
		// A newly made RankList is stored in the map only when a Rank is built. Without build, a
		// missing player stays absent and null is returned.
		RankList rl = playerRanksMap.get(playerId);
		if(null == rl)
		{
			rl = new RankList();
		}
		
		Rank rank = rl.getWeekRank(week);
		if (null == rank && build)
		{
			rank = new Rank(playerId, week);
			// Adding can drop the player's oldest week and delete it from the database.
			rl.newWeekRank(rank);
			playerRanksMap.put(playerId, rl);
		}
		return rank;
	}
	
	/**
	 * 获取预估排名
	 * @param playerId
	 */
	public int getPlayerPredictRank(int playerId, int week)
	{
		Rank rank = playerRanksMap.get(playerId).getWeekRank(week);
		// With time 0 the key is the larger of the week and day points, unless daySetTime is also
		// on epoch day 0, as for a new Rank.
		if (0 == rank.getRealWeekPoint(0).point)
		{
			return 0;
		}
		
		//本周排行为空时按上一周计算
		if (0 == thisWeekRank.size())
		{
			// The cached list is empty on Mondays (see resetThisWeekRank), and the estimate then
			// compares against last week's ranks.
			return getRankByPoint(rank, week - 1);
		}
		
		return getRankByPoint(rank, week);
	}
	
	/**
	 * 获取预估排名，通过目标排名和全部数据，使用分数排名获得预估排名
	 * @param rank
	 */
	private int getRankByPoint(Rank rank, int week)
	{
		// Every stored rank for the week is included, zero scores and the player's own rank among
		// them.
		List<Rank> ranks = new ArrayList<Rank>();

		for (RankList rl : playerRanksMap.values())
		{
			Rank r = rl.getWeekRank(week);
			if (null != r)
			{
				ranks.add(r);
			}
		}
		
		//还没有数据的时候，预估排名必定为1
		if (ranks.size() == 0)
		{
			return 1;
		}
		
		Collections.sort(ranks, new RankComparator(0));
		int result = 0;
		for (Rank r : ranks)
		{
			result++;
			// Returns the first position whose score the player meets or beats, so ties place the
			// player above. For example, sorted points 90, 70, 40 and a player at 70 give 2.
			if (rank.getRealWeekPoint(0).point >= r.getRealWeekPoint(0).point)
			{
				return result;
			}
		}
		// Reached only when the player scores below everyone: one past the last position.
		result++;
		return result;
	}
	
	/**
	 * 获取可领取奖励阶段的指定玩家名次
	 */
	public Rank getRewardWeekRank(int playerId, int thisWeek)
	{
		RankList rl = playerRanksMap.get(playerId);
		if(null != rl)
		{
			return rl.getRewardWeekRank(thisWeek);
		}
		return null;
	}

	/**
	 * 按实际WeekPoint从高到低比较,同分数时间早的优先
	 */
	public static class RankComparator implements Comparator<Rank>
	{
		private long now;
		
		public RankComparator(long now)
		{
			this.now = now;
		}
		
		@Override
		public int compare(Rank o1, Rank o2)
		{
			Rank.RankInfo ri1 = o1.getRealWeekPoint(now);
			Rank.RankInfo ri2 = o2.getRealWeekPoint(now);
			
			// Higher points sort first.
			int result = ri2.point - ri1.point;
			
			if(result == 0)
			{
				// 最早达到<该分数>则名次靠前
				long r = ri1.time - ri2.time;
				if (r != 0)
				{
					result = (int) (r > 0 ? 1 : -1);
				} else
				{
					// 时间也相同时按玩家ID排序
					result = o1.getPalyerId() - o2.getPalyerId();
				}
			}
			return result;
		}
	}
	
	public boolean containPlayerId(int playerId)
	{
		return playerRanksMap.containsKey(playerId);
	}

	public boolean init()
	{
		MelaleucaFloorConfig config = CfgDB.getDefautConfig().get_MelaleucaFloorConfig();
		if(null == config)
		{
			return false;
		}
		
		long now = System.currentTimeMillis();

		//把全部周排名存进内存，重置周排名数据
		int week = getWeek(now);
		// Rows older than the kept window are deleted before loading.
		MelaleucaFloorRankDB.deleteTimeOutRankInfo(week);
		// Weeks are loaded oldest first, so each RankList ends up with the newest week at its
		// tail, matching the head-dropping in newWeekRank. For example, WEEK_SIZE 3 and week 100
		// load 98, 99, 100.
		for(int i = RankList.WEEK_SIZE - 1; i > -1; i--)
		{
			ArrayList<Rank> weekRank = MelaleucaFloorRankDB.loadWeekRank(week - i, now);
			for (Rank r: weekRank)
			{
				RankList rl = playerRanksMap.get(r.getPalyerId());
				if(null == rl)
				{
					rl = new RankList();
					playerRanksMap.put(r.getPalyerId(), rl);
				}
				rl.newWeekRank(r);
			}
			
		}
		
		//生成本周和上周排行榜缓存
		resetThisWeekRank(now, config);
		resetLastWeekRank(now, config);
		
		//前两周不需要生成缓存，只需要更新排行
		resetWeekBeforeLastWeekRank(now, config);
		return true;
	}

	public synchronized boolean isNeedResetThisWeekRank(long now, MelaleucaFloorConfig config)
	{
		if (now >= thisWeekRankNextResetTime)
		{
			return true;
		}
		return false;
	}
	
	public synchronized boolean isNeedResetLastWeekRank(long now, MelaleucaFloorConfig config)
	{
		if (now >= lastWeekRankNextResetTime)
		{
			return true;
		}
		return false;
	}
	
	public long nextWeekResetTime(long time, long configTime)
	{
		Calendar resetTimeWeek= Calendar.getInstance();
		// The calendar uses the configured zone and starts at configTime moved one week forward.
		// It steps back while that instant is after time, then forward until it is, ending at the
		// first instant strictly after time that is whole weeks from configTime. For example, a
		// configured Monday 05:00 and a time on Wednesday give the next Monday 05:00, and a time
		// exactly at a reset gives the following week's.
		resetTimeWeek.setTimeZone(TimeZone.getTimeZone(ServerUtil.getTimeZoneStringFromInt(TimeZoneData.getTimeZone())));
		resetTimeWeek.setTimeInMillis(configTime);
		// 将calendar类的相关属性设置为next一周
		int index = resetTimeWeek.get(Calendar.WEEK_OF_YEAR) + 1;
		resetTimeWeek.set(Calendar.WEEK_OF_YEAR, index); // 下周
		
		while (resetTimeWeek.getTimeInMillis() > time) // 找到的周时间在比现在还晚，就回退一周
		{
			resetTimeWeek.add(Calendar.WEEK_OF_YEAR, -1);
		}

		while (resetTimeWeek.getTimeInMillis() <= time) // 到超过现在为止的那一周，超前一周
		{
			resetTimeWeek.add(Calendar.WEEK_OF_YEAR, 1);
		}

		return resetTimeWeek.getTimeInMillis();
	}




	/**
	 * Returns the live list. Resets assign a new list rather than changing this one, so a
	 * reference obtained earlier keeps its old contents.
	 */
	public ArrayList<Rank> getLastWeekRank()
	{
		return lastWeekRank;
	}

	public void setLastWeekRank(ArrayList<Rank> lastWeekRank)
	{
		this.lastWeekRank = lastWeekRank;
	}

	public ArrayList<Rank> getThisWeekRank()
	{
		return thisWeekRank;
	}

	public void setThisWeekRank(ArrayList<Rank> thisWeekRank)
	{
		this.thisWeekRank = thisWeekRank;
	}
}
