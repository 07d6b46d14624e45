/*
 * Keeps a guild's message board: a CircleArrayList of messages and an atomic counter that numbers
 * each new message. getLeftCount compares a viewed id against that counter.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公会留言
 *
 */
public class GuildMsgMgr
{

	public static class GuildMsg
	{
		private int id;
		private int playerId;
		private long time;
		private String msg;

		public int getId()
		{
			return id;
		}

		public void setId(int id)
		{
			this.id = id;
		}

		public int getPlayerId()
		{
			return playerId;
		}

		public void setPlayerId(int playerId)
		{
			this.playerId = playerId;
		}

		public long getTime()
		{
			return time;
		}

		public void setTime(long time)
		{
			this.time = time;
		}

		public String getMsg()
		{
			return msg;
		}

		public void setMsg(String msg)
		{
			this.msg = msg;
		}
	}

	/**
	 * The capacity is read from MsgShowCount once, when the manager is created; later config
	 * changes do not resize it.
	 */
	private CircleArrayList<GuildMsg> guildMsgs = new CircleArrayList<GuildMsg>(
			CfgDB.getDefautConfig().get_GuildConfig().get_MsgShowCount());
	private AtomicInteger maxId = new AtomicInteger(); // 此值只增不减。 留言SeqId

	public CircleArrayList<GuildMsg> getGuildMsgs()
	{
		return guildMsgs;
	}

	public AtomicInteger getMaxId()
	{
		return maxId;
	}

	/**
	 * Each call advances the shared counter and returns the new value, so the first id is 1 and
	 * ids stay distinct even across threads.
	 */
	public int getId()
	{
		return maxId.incrementAndGet();
	}

	/**
	 * Counts the ids handed out after idViewed; e.g. maxId 12 and idViewed 9 give 3, while an
	 * idViewed above maxId gives 0.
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
