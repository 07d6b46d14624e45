/*
 * Keeps a ranked snapshot of every guild known to GuildMgr and hands out guild ids in that order.
 * resort rebuilds the snapshot from Guild.genNewGuildNormal at most once per dSecond-second
 * window, and getCopyOrders calls resort before copying the ids into a fresh list. Guilds that
 * still have a positive leftCount come first, then the order is higher level, higher yesterday
 * activity, more members, and finally the lower guild id.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import ClientServerCommon.ConfigDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildNormalOrderMgr
{
	private static final Logger logger = LoggerFactory.getLogger(GuildNormalOrderMgr.class);
	
	/**
	 * A value snapshot of one guild used only for ranking. The constructor takes its arguments in
	 * the order leftCount, level, activity, member count, guild id, which is not the field order.
	 */
	public static class GuildNormal
	{
		private int guildId;
		private int leftCount;
		private int guildLevel;
		private int yesterdayActive;
		private int memberCount;
		
		public int getLeftCount()
		{
			return leftCount;
		}
		
		public void setLeftCount(int leftCount)
		{
			this.leftCount = leftCount;
		}
		
		public int getGuildLevel()
		{
			return guildLevel;
		}
		
		public void setGuildLevel(int guildLevel)
		{
			this.guildLevel = guildLevel;
		}
		
		public int getGuildId()
		{
			return guildId;
		}
		
		public void setGuildId(int guildId)
		{
			this.guildId = guildId;
		}
		
		public int getYesterdayActive()
		{
			return yesterdayActive;
		}
		
		public void setYesterdayActive(int yesterdayActive)
		{
			this.yesterdayActive = yesterdayActive;
		}
		
		public int getMemberCount()
		{
			return memberCount;
		}
		
		public void setMemberCount(int memberCount)
		{
			this.memberCount = memberCount;
		}
		
		public GuildNormal(int leftCount,
				int guildLevel,
				int yesterdayActive,
				int memberCount,
				int guildId)
		{
			super();
			this.leftCount = leftCount;
			this.guildLevel = guildLevel;
			this.yesterdayActive = yesterdayActive;
			this.memberCount = memberCount;
			this.guildId = guildId;
		}
		
		public static GuildNormal newCopy(GuildNormal normal)
		{
			return new GuildNormal(normal.getLeftCount(),
					normal.getGuildLevel(),
					normal.getYesterdayActive(),
					normal.getMemberCount(),
					normal.getGuildId());
		}
		
		@Override
		public String toString()
		{
			return "GuildNormal [guildId=" + guildId + ", leftCount=" + leftCount + ", guildLevel=" + guildLevel
					+ ", guildYesterdayActive=" + yesterdayActive + ", guildMemberCount=" + memberCount + "]";
		}
	}
	
	private ArrayList<GuildNormal> guilds = new ArrayList<GuildNormal>();
	private long lastRefreshTimeMS = 0;
	/**
	 * The refresh window in seconds; resort multiplies it by 1000, giving 10000 ms.
	 */
	public final static long dSecond = 10;
	
	public static class GuildNormalComparator implements Comparator<GuildNormal>
	{
		@Override
		public int compare(GuildNormal kv1, GuildNormal kv2)
		{
			int leftCount1 = kv1.leftCount;
			int leftCount2 = kv2.leftCount;
			if (leftCount1 <= 0 && leftCount2 > 0)
			{
				return 1;
			}
			if (leftCount1 > 0 && leftCount2 <= 0)
			{
				return -1;
			}
			if (kv1.getGuildLevel() != kv2.getGuildLevel())
			{
				return kv2.getGuildLevel() - kv1.getGuildLevel();
			}
			if (kv1.getYesterdayActive() != kv2.getYesterdayActive())
			{
				return kv2.getYesterdayActive() - kv1.getYesterdayActive();
			}
			if (kv1.getMemberCount() != kv2.getMemberCount())
			{
				return kv2.getMemberCount() - kv1.getMemberCount();
			}
			if (kv1.getGuildId() != kv2.getGuildId())
			{
				return kv1.getGuildId() - kv2.getGuildId();
			}
			
			return 0;
		}
	}
	
	/**
	 * Rebuilds when nowMS is 0 (a forced refresh), when more than 10000 ms have passed, or when
	 * nowMS is more than 10000 ms earlier than the last refresh. For example, with a last refresh
	 * at 50000, a call at 58000 keeps the old order and a call at 61000 rebuilds it.
	 */
	public void resort(long nowMS, ConfigDatabase cd)
	{
		long dTimeMS = nowMS - lastRefreshTimeMS;
		if (nowMS == 0 ||
				dTimeMS > 1000 * dSecond ||
				dTimeMS < -1000 * dSecond)
		{
			lastRefreshTimeMS = nowMS;
			
			// Clears the list before refilling it from GuildMgr, so guilds removed since the last
			// rebuild drop out.
			guilds.clear();
			
			for (Map.Entry<Integer, Guild> kv : GuildMgr.getInstance().getGuildId_guild().entrySet())
			{
				Guild guild = kv.getValue();
				guilds.add(guild.genNewGuildNormal(cd));
			}
			
			Collections.sort(guilds, new GuildNormalComparator());
		}
	}
	
	/**
	 * Returns a new list of guild ids, so callers can change it without affecting the cached
	 * ranking.
	 */
	public ArrayList<Integer> getCopyOrders(long nowMS, ConfigDatabase cd)
	{
		resort(nowMS, cd);
		ArrayList<Integer> ret = new ArrayList<Integer>();
		for (int i = 0; i < guilds.size(); ++i)
		{
			ret.add(guilds.get(i).getGuildId());
		}
		return ret;
	}
	
	/**
	 * Logs the guild count, then each snapshot, at error level.
	 */
	public void dump()
	{
		logger.error("dump GuildNormalOrderMgr guildNum={}", guilds.size());
		for (int i = 0; i < guilds.size(); ++i)
		{
			logger.error("{}", guilds.get(i).toString());
		}
	}
}
