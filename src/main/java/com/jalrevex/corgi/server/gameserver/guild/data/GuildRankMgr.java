/*
 * Builds and caches a ranking of every guild in GuildMgr, rebuilding it at most about once per
 * dSecond seconds. resort fills the list with a GuildRankRecord builder per guild, sorts it, then
 * writes 1-based ranks. getCopyRanks resorts and hands out deep copies; getRank reads the cached
 * list as it stands.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import com.jalrevex.corgi.protocol.CommonGuild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildRankMgr
{
	private static final Logger logger = LoggerFactory.getLogger(GuildRankMgr.class);

	private ArrayList<CommonGuild.GuildRankRecord.Builder> ranks = new ArrayList<CommonGuild.GuildRankRecord.Builder>();

	private long lastRefreshTimeMS = 0;

	/**
	 * Rebuild interval in seconds; resort compares it to a millisecond difference, hence the *
	 * 1000.
	 */
	public static final long dSecond = 60;//单位s

	public GuildRankMgr()
	{
	}

	//对公会进行排序的唯一方法
	public void resort(final long nowMS)
	{
		long dTimeMS = nowMS - lastRefreshTimeMS;
		// Rebuilds when nowMS is 0, or when the clock has moved more than 60000 ms either way.
		// Example: last 100000, now 150000 gives 50000, so the cached order is kept; now 170001
		// gives 70001 and it rebuilds.
		if ( nowMS == 0 || (dTimeMS > dSecond * 1000) || (dTimeMS < -dSecond * 1000) )
		{
			lastRefreshTimeMS = nowMS;//更新排序时间

			ranks.clear();
			for (Map.Entry<Integer, Guild> kv : GuildMgr.getInstance().getGuildId_guild().entrySet())
			{
				Guild guild = kv.getValue();
				ranks.add(guild.genNewGuildRankRecord());
			}

			// Order: higher level first, then higher construct, then earlier construct time, then
			// lower guild id, so no two guilds compare equal unless their ids match.
			Collections.sort(ranks, new Comparator<CommonGuild.GuildRankRecord.Builder>()
			{
				@Override
				public int compare(CommonGuild.GuildRankRecord.Builder kv1, CommonGuild.GuildRankRecord.Builder kv2)
				{
					if (kv1.getGuildLevel() != kv2.getGuildLevel())
					{
						return kv2.getGuildLevel() - kv1.getGuildLevel();
					}
					else if (kv1.getGuildConstruct() != kv2.getGuildConstruct())
					{
						return kv2.getGuildConstruct() - kv1.getGuildConstruct();
					}
					else if (kv1.getGuildConstructTime() != kv2.getGuildConstructTime())
					{
						return Long.compare(kv1.getGuildConstructTime(), kv2.getGuildConstructTime());
					}
					else if (kv1.getGuildId() != kv2.getGuildId())
					{
						return kv1.getGuildId() - kv2.getGuildId();
					}
					else
					{
						return 0;
					}
				}
			});
			//先排序，后设置名次
			for (int i = 0; i < ranks.size(); i++)
			{
				// Ranks are written only after sorting so they match list position: index 0 gets
				// rank 1.
				ranks.get(i).setRank(i + 1);
			}
		}

	}

	//查看的时候必须有拷贝操作
	public ArrayList<CommonGuild.GuildRankRecord.Builder> getCopyRanks(final long nowMS)
	{
		resort(nowMS);
		ArrayList<CommonGuild.GuildRankRecord.Builder> tempRanks = new ArrayList<CommonGuild.GuildRankRecord.Builder>();
		{
			for (int i = 0; i < ranks.size(); i++)
			{
				// Each copy is built from a snapshot, so callers can modify the returned builders
				// without touching the cached ranks.
				tempRanks.add(CommonGuild.GuildRankRecord.newBuilder().mergeFrom(ranks.get(i).build()));
			}
		}
		return tempRanks;
	}

	//请求的时候内部使用，不用去赋值，所以没有进行拷贝操作
	public int getRank(final int guildId)
	{
		// Does not resort, so the rank can be up to one interval stale; returns -1 when the guild
		// is not in the list.
		for (int i = 0; i < ranks.size(); i++)
		{
			CommonGuild.GuildRankRecord.Builder builder = ranks.get(i);
			if (builder.getGuildId() == guildId)
			{
				return builder.getRank();
			}
		}
		return -1;
	}

	public void dump()
	{
		logger.error("dump GuildRankMgr guildNum={}", ranks.size());
		for (int i = 0; i < ranks.size(); i++)
		{
			logger.error("{}", ranks.get(i).build());
		}
	}
}
