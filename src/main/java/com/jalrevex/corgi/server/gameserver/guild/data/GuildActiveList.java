/*
 * Records which player ids were seen on each server day and keeps at most the two latest day
 * buckets, in insertion order. calcActiveValue reports the size of the most recent bucket that is
 * not today, which is the previous recorded day's count of distinct players. The list is saved as
 * ';'-joined buckets of the form day|id|id. fromDBString drops any bucket that fails to parse.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import com.jalrevex.corgi.gameconfiguration.TimeZoneData;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.guild.util.GuildUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GuildActiveList
{
	private static final Logger logger = LoggerFactory.getLogger(GuildActiveList.class);

	public static class GuildActive
	{

		private int day;
		private HashSet<Integer> playerIds = new HashSet<Integer>();

		public int getDay()
		{
			return day;
		}

		public void setDay(int day)
		{
			this.day = day;
		}

		public HashSet<Integer> getPlayerIds()
		{
			return playerIds;
		}

		public void setPlayerIds(HashSet<Integer> playerIds)
		{
			this.playerIds = playerIds;
		}

		public String toDBString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("" + day);
			for (Integer id : playerIds)
			{
				sb.append("|" + id);
			}
			return sb.toString();
		}
		
		/**
		 * Any non-numeric part makes the whole bucket null through the catch, and so does a day at
		 * or below 19000000. Empty id parts, such as the one after a trailing '|', are skipped.
		 */
		public static GuildActive parseFromDBString(String value)
		{
			String values[] = value.split("\\|");

			if(values.length >= 1)
			{
				try
				{
					GuildActive guildActive = new GuildActive();
					
					int tempDay = Integer.parseInt(values[0]);
					if(tempDay <= 19000000)
					{
						return null;
					}
					
					guildActive.setDay(tempDay);
					
					if(values.length >= 2)
					{
						HashSet<Integer> tempPlayerIds = new HashSet<Integer>();
						for(int i = 1; i < values.length; i++)
						{
							if(false == values[i].equals("")) 
							{
								int tempPlayerId = Integer.parseInt(values[i]);
								tempPlayerIds.add(tempPlayerId);
							}
							
						}
						guildActive.setPlayerIds(tempPlayerIds);
					}
					
					return guildActive;
				}
				catch(Exception e)
				{
					return null;
				}
			}
			
			return null;			
		}
	}

	private ArrayList<GuildActive> actives = new ArrayList<GuildActive>();

	public void addPlayerId(long now, int timezone, int playerId)
	{
		/*
		 * 只需要保存最近两天的数据
		 */

		int day = ServerUtil.getDayIntByTime(now, timezone);

		// The newest bucket is last. A new day keeps only the newest old bucket plus the new one,
		// so [D1, D2] becomes [D2, D3]. The trim in the same-day branch matters only when more
		// than two buckets were loaded from the saved string.
		if (actives.size() > 0)
		{
			GuildActive lateset = actives.get(actives.size() - 1);
			// only insert in lateset element;
			if (lateset.getDay() == day)
			{
				lateset.playerIds.add(playerId);

				if (actives.size() > 2)
				{
					GuildActive prev = actives.get(actives.size() - 2);
					actives.clear();
					actives.add(prev);
					actives.add(lateset);
				}
			}
			else
			{
				GuildActive active = new GuildActive();
				active.setDay(day);
				active.getPlayerIds().add(playerId);

				actives.clear();
				actives.add(lateset);
				actives.add(active);
			}
		}
		else
		{
			GuildActive active = new GuildActive();
			active.setDay(day);
			active.getPlayerIds().add(playerId);
			actives.clear();
			actives.add(active);
		}
	}

	public int calcActiveValue(long now, int timezone)
	{

		int day = ServerUtil.getDayIntByTime(now, timezone);
		
		// Example: buckets D-1 with 3 ids and D with 5 ids give 3 when now falls on D and 5 on any
		// other day. A lone bucket for today gives 0.
		if (actives.size() >= 2)
		{
			if (actives.get(actives.size() - 1).getDay() == day)
			{
				return actives.get(actives.size() - 2).getPlayerIds().size();
			}
			else
			{
				return actives.get(actives.size() - 1).getPlayerIds().size();
			}
		}
		else if (actives.size() == 1)
		{
			if (actives.get(0).getDay() == day)
			{
				return 0;
			}
			else
			{
				return actives.get(0).getPlayerIds().size();
			}
		}
		else
		{
			return 0;
		}
	}

	public int getYesterdayActive()
	{
		// Unlike calcActiveValue, this reads the current clock and the global time zone. It
		// matches the exact day int and returns 0 when no bucket holds yesterday.
		int yesterday = ServerUtil.getDayIntByTime(System.currentTimeMillis() - GuildUtil.DAY_PER_MS,
				TimeZoneData.getTimeZone());
		for (GuildActive active : actives)
		{
			if (yesterday == active.getDay())
			{
				return active.getPlayerIds().size();
			}
		}
		return 0;
	}

	public String toDBString()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < actives.size(); i++)
		{
			if (i == 0)
			{
				sb.append(actives.get(i).toDBString());
			}
			else
			{
				sb.append(";");
				sb.append(actives.get(i).toDBString());
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the list with every bucket that parses. More than two may be kept until the next
	 * addPlayerId trims them.
	 */
	public void fromDBString(long now, String data)
	{
		actives.clear();

		String values[] = data.split(";");
		for (int i = 0; i < values.length; i++)
		{
			GuildActive guild = GuildActive.parseFromDBString(values[i]);
			if(null != guild)
			{
				actives.add(guild);
			}
		}
	}
}
