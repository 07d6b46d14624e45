/*
 * Holds one guild's recent news and the sequence counter that numbers it. The news list is a
 * CircleArrayList sized by NewsShowCount from the guild config. getId issues the next id, and
 * getLeftCount compares the newest id with the id a player last viewed to get an unread count.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonGuild;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公会新闻
 *
 */
public class GuildNewsMgr
{
	
	/**
	 * One news entry. toProtoBuf copies id into idx, time into time and news into content.
	 */
	public static class GuildNews
	{
		private int id;
		private long time;
		private String news;
		
		public int getId()
		{
			return id;
		}
		
		public void setId(int id)
		{
			this.id = id;
		}
		
		public long getTime()
		{
			return time;
		}
		
		public void setTime(long time)
		{
			this.time = time;
		}
		
		public String getNews()
		{
			return news;
		}
		
		public void setNews(String news)
		{
			this.news = news;
		}
		
		public CommonGuild.GuildNews toProtoBuf()
		{
			CommonGuild.GuildNews.Builder newsBuilder = CommonGuild.GuildNews.newBuilder();
			newsBuilder.setIdx(id);
			newsBuilder.setTime(time);
			newsBuilder.setContent(news);
			
			return newsBuilder.build();
		}
	}
	
	/**
	 * The capacity is read from config when the manager is constructed.
	 */
	private CircleArrayList<GuildNews> guildNews = new CircleArrayList<GuildNews>(
			CfgDB.getDefautConfig().get_GuildConfig().get_NewsShowCount());
	private AtomicInteger maxId = new AtomicInteger(); //  此值只增不减。 新闻SeqId
	
	public CircleArrayList<GuildNews> getGuildNews()
	{
		return guildNews;
	}
	
	public void setGuildNews(CircleArrayList<GuildNews> guildNews)
	{
		this.guildNews = guildNews;
	}
	
	public AtomicInteger getMaxId()
	{
		return maxId;
	}
	
	public void setMaxId(AtomicInteger maxId)
	{
		this.maxId = maxId;
	}
	
	/**
	 * Increments atomically before returning, so concurrent callers get distinct ids; the first
	 * call on a fresh counter returns 1.
	 */
	public int getId()
	{
		return maxId.incrementAndGet();
	}
	
	/**
	 * With maxId 15 and idViewed 12 the result is 3; with idViewed 20 the raw value -3 is clamped
	 * to 0.
	 */
	public int getLeftCount(int idViewed)
	{
		int leftCount = maxId.get() - idViewed;
		if (leftCount < 0)
		{ // 容错
			leftCount = 0;
		}
		return leftCount;
	}
}
