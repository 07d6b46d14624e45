/*
 * Per-player guild state: guild money and boss count, daily stage counters, message counters, the
 * last viewed indexes for messages, news and chat, and contribution. Contribution is tracked
 * twice: as a running total, and as a short list of per-day entries covering the last
 * CONTRIBUTION_SAVE_DAY days. That list is stored as "day|contribution" pieces joined by ";".
 * checkAndPlayerDayRefresh resets the stage counters through GuildManager once the configured
 * refresh time has passed. The contribution list and the stage refresh are guarded by this
 * object's monitor.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.GuildStageConfig;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class GuildPlayer
{
	private int guildMoney; // 【明星里程】
	private int guildBossCount;
	
	private int freeChallengeCount; // 【免费挑战次数】
	private int itemChallengeCount; // 【道具挑战次数】
	private int receiveBoxCount; // 【公会宝箱领取次数】
	private long guildStageLastRefreshTime; // 【公会副本刷新时间】
	
	// count
	private int guildMsgDay;
	private int guildMsgCount;
	private long guildMsgCountLastRefreshTime;
	
	// index viewed
	private int guildMsgIdxViewed;
	private int guildNewsIdxViewed;
	private int guildChatIdxViewed;
	private int totalContribution;
	
	/**
	 * Pairs a day index from ServerUtil.getDayIntByTime with the contribution made on that day.
	 */
	public static class ContributionInfo
	{
		// 日期索引
		private int day;
		// 该日期的贡献
		private int contribution;
		
		public ContributionInfo()
		{
		}
		
		public ContributionInfo(int day, int contribution)
		{
			this.day = day;
			this.contribution = contribution;
		}
		
		public int getDay()
		{
			return day;
		}
		
		public void setDay(int day)
		{
			this.day = day;
		}
		
		public int getContribution()
		{
			return contribution;
		}
		
		public void setContribution(int contribution)
		{
			this.contribution = contribution;
		}
		
		public void addContribution(int change)
		{
			this.contribution += change;
		}
		
		@Override
		public String toString()
		{
			return "" + day + "|" + contribution;
		}
		
		/**
		 * "12|40" parses to day 12 with contribution 40, and fields after the second are ignored.
		 * Returns null for null or empty input, fewer than two fields, or a non-integer field.
		 */
		public static ContributionInfo parseFromString(String value)
		{
			if (value == null || value.length() <= 0)
			{
				return null;
			}
			
			String[] values = value.split("\\|");
			if (values.length >= 2)
			{
				try
				{
					int tempDay = Integer.parseInt(values[0]);
					int tempContribution = Integer.parseInt(values[1]);
					return new ContributionInfo(tempDay, tempContribution);
				}
				catch (Exception e)
				{
					return null;
				}
			}
			return null;
		}
	}
	
	private ArrayList<ContributionInfo> latestContributions = new ArrayList<ContributionInfo>();
	/**
	 * Static and shared by every player; it limits both the age and the number of stored days.
	 */
	private static int CONTRIBUTION_SAVE_DAY = 3;// 最新的3天的贡献
	
	/**
	 * Resets the message day and count and the message and news viewed indexes; the chat index and
	 * the stage counters are left as they are.
	 */
	public void initByCreateGuild()
	{
		this.guildMsgDay = 0;
		this.guildMsgCount = 0;
		this.guildMsgIdxViewed = 0;
		this.guildNewsIdxViewed = 0;
	}
	
	/**
	 * Zeroes the message count and records the current wall-clock time as its refresh time.
	 */
	public void refreshMsgCount()
	{
		this.guildMsgCount = 0;
		this.guildMsgCountLastRefreshTime = System.currentTimeMillis();
	}
	
	/**
	 * Also records today's day index, so guildMsgDay shows the day of the last counted message.
	 */
	public void addMsgCount()
	{
		this.guildMsgCount += 1;
		this.guildMsgDay = ServerUtil.getDayIntByTime(System.currentTimeMillis(), TimeZoneData.getTimeZone());
	}
	
	/**
	 * Checks without changing anything. For example, with money 30 a change of -50 gives -20, so
	 * it returns false.
	 */
	public boolean testAddGuildMoney(int change)
	{
		if (this.guildMoney + change < 0)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Applies the change only if the balance would stay at or above zero; otherwise the balance is
	 * unchanged and the method returns false.
	 */
	public boolean addGuildMoney(int change)
	{
		if (testAddGuildMoney(change))
		{
			this.guildMoney += change;
			return true;
		}
		return false;
	}
	
	public boolean testAddGuildBossCount(int change)
	{
		if (this.guildBossCount + change < 0)
		{
			return false;
		}
		return true;
	}
	
	public boolean addGuildBossCount(int change)
	{
		if (testAddGuildBossCount(change))
		{
			this.guildBossCount += change;
			return true;
		}
		return false;
	}
	
	/**
	 * Non-positive changes are rejected before anything is touched. Otherwise the total grows,
	 * entries at least three days old are pruned, and the change goes into today's entry if there
	 * is one. If there is none, a new entry is appended, evicting position 0 when the list is
	 * full. For example, with today 100 and entries for days 97, 98 and 99, day 97 is removed and
	 * day 100 is appended.
	 */
	public synchronized boolean addContribution(int change)
	{
		if (change <= 0)
		{
			return false;
		}
		this.totalContribution += change;
		int day = ServerUtil.getDayIntByTime(System.currentTimeMillis(), TimeZoneData.getTimeZone());
		Iterator<ContributionInfo> itr = this.latestContributions.iterator();
		while (itr.hasNext())
		{
			ContributionInfo info = itr.next();
			// An entry removed here is at least three days older than today, so the equality test
			// below cannot match it.
			if (day - info.getDay() >= CONTRIBUTION_SAVE_DAY)
			{
				itr.remove();
			}
			if (info.getDay() == day)
			{
				info.addContribution(change);
				return true;
			}
		}
		if (this.latestContributions.size() < CONTRIBUTION_SAVE_DAY)
		{
			this.latestContributions.add(new ContributionInfo(day, change));
			return true;
		}
		else if (this.latestContributions.size() >= CONTRIBUTION_SAVE_DAY)
		{
			this.latestContributions.remove(0);
			this.latestContributions.add(new ContributionInfo(day, change));
			return true;
		}
		return false;
	}
	
	public int getGuildMoney()
	{
		return guildMoney;
	}
	
	public void setGuildMoney(int guildMoney)
	{
		this.guildMoney = guildMoney;
	}
	
	public int getGuildBossCount()
	{
		return guildBossCount;
	}
	
	public void setGuildBossCount(int guildBossCount)
	{
		this.guildBossCount = guildBossCount;
	}
	
	public int getGuildMsgDay()
	{
		return guildMsgDay;
	}
	
	public void setGuildMsgDay(int guildMsgDay)
	{
		this.guildMsgDay = guildMsgDay;
	}
	
	public int getGuildMsgCount()
	{
		return guildMsgCount;
	}
	
	public void setGuildMsgCount(int guildMsgCount)
	{
		this.guildMsgCount = guildMsgCount;
	}
	
	public long getGuildMsgCountLastRefreshTime()
	{
		return guildMsgCountLastRefreshTime;
	}
	
	public void setGuildMsgCountLastRefreshTime(long guildMsgCountLastRefreshTime)
	{
		this.guildMsgCountLastRefreshTime = guildMsgCountLastRefreshTime;
	}
	
	public int getGuildMsgIdxViewed()
	{
		return guildMsgIdxViewed;
	}
	
	public void setGuildMsgIdxViewed(int guildMsgIdxViewed)
	{
		this.guildMsgIdxViewed = guildMsgIdxViewed;
	}
	
	public int getGuildChatIdxViewed()
	{
		return guildChatIdxViewed;
	}
	
	public void setGuildChatIdxViewed(int guildChatIdxViewed)
	{
		this.guildChatIdxViewed = guildChatIdxViewed;
	}
	
	public int getGuildNewsIdxViewed()
	{
		return guildNewsIdxViewed;
	}
	
	public void setGuildNewsIdxViewed(int guildNewsIdxViewed)
	{
		this.guildNewsIdxViewed = guildNewsIdxViewed;
	}
	
	public int getTotalContribution()
	{
		return totalContribution;
	}
	
	public void setTotalContribution(int totalContribution)
	{
		this.totalContribution = totalContribution;
	}
	
	public long getGuildStageLastRefreshTime()
	{
		return guildStageLastRefreshTime;
	}
	
	public void setGuildStageLastRefreshTime(long guildStageLastRefreshTime)
	{
		this.guildStageLastRefreshTime = guildStageLastRefreshTime;
	}
	
	/**
	 * Sums only the stored per-day entries, not totalContribution. Entries are pruned only inside
	 * addContribution, so the sum can still include days that have aged out since the last add.
	 */
	public synchronized int calcLatestContributions()
	{
		int total = 0;
		for (ContributionInfo info : this.latestContributions)
		{
			total += info.contribution;
		}
		return total;
	}
	
	/**
	 * Clears the list first, so null or empty input leaves no entries. "12|40;13|5" gives two
	 * entries, and any piece that fails to parse is skipped.
	 */
	public synchronized void contributionsFromString(String latest_contributions)
	{
		this.latestContributions.clear();
		if (latest_contributions == null || latest_contributions.length() <= 0)
		{
			return;
		}
		
		String[] datas = latest_contributions.split(";");
		for (String value : datas)
		{
			ContributionInfo info = ContributionInfo.parseFromString(value);
			if (info != null)
			{
				this.latestContributions.add(info);
			}
		}
	}
	
	/**
	 * The inverse of contributionsFromString; an empty list gives "".
	 */
	public synchronized String contributionsToString()
	{
		if (this.latestContributions == null || this.latestContributions.size() <= 0)
		{
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		int count = 0;
		for (ContributionInfo info : this.latestContributions)
		{
			if (count != 0)
			{
				sb.append(";");
			}
			sb.append(info.toString());
			++count;
		}
		return sb.toString();
	}
	
	/**
	 * When ServerUtil.isNeedRefresh reports that the configured refresh time has passed since
	 * guildStageLastRefreshTime, the free-challenge, item-challenge and box counts are set to 0.
	 * The refresh time is then set to now, so the same window does not trigger the reset again.
	 */
	public synchronized void checkAndPlayerDayRefresh(int playerId, GuildStageConfig guildStageConfig, long now)
	{
		if (ServerUtil.isNeedRefresh(guildStageConfig.get_RefreshTimeDateTime(), guildStageLastRefreshTime, now))
		{
			GuildManager.updateFreeChallengeCount(playerId, this, 0);
			GuildManager.updateItemChallengeCount(playerId, this, 0);
			GuildManager.updateReceiveBoxCount(playerId, this, 0);
			GuildManager.updateStageLastRefreshTime(playerId, this, now);
		}
	}
	
	public int getFreeChallengeCount()
	{
		return freeChallengeCount;
	}
	
	public void setFreeChallengeCount(int freeChallengeCount)
	{
		this.freeChallengeCount = freeChallengeCount;
	}
	
	public int getItemChallengeCount()
	{
		return itemChallengeCount;
	}
	
	public void setItemChallengeCount(int itemChallengeCount)
	{
		this.itemChallengeCount = itemChallengeCount;
	}
	
	public int getReceiveBoxCount()
	{
		return receiveBoxCount;
	}
	
	public void setReceiveBoxCount(int receiveBoxCount)
	{
		this.receiveBoxCount = receiveBoxCount;
	}
}
