/*
 * Keeps recent guild chat message builders in a CircleArrayList sized by the configured
 * ChatShowCount when the manager is created. Message ids come from an AtomicInteger and increase
 * with each message.
 */
package com.jalrevex.corgi.server.gameserver.guild.data;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.server.gameserver.guild.util.CircleArrayList;

import java.util.concurrent.atomic.AtomicInteger;

public class GuildChatMgr
{
	private CircleArrayList<CommonProtocols.ChatMessage.Builder> msgs = new CircleArrayList<CommonProtocols.ChatMessage.Builder>(CfgDB.getDefautConfig().get_GuildConfig().get_ChatShowCount());
	private AtomicInteger maxId = new AtomicInteger();

	public CircleArrayList<CommonProtocols.ChatMessage.Builder> getMsgs()
	{
		return msgs;
	}

	public void setMsgs(CircleArrayList<CommonProtocols.ChatMessage.Builder> msgs)
	{
		this.msgs = msgs;
	}

	public AtomicInteger getMaxId()
	{
		return maxId;
	}

	public void setMaxId(AtomicInteger maxId)
	{
		this.maxId = maxId;
	}
	
	public int getId()
	{
		// The first id handed out is 1, since the counter starts at 0 and is incremented before it
		// is read.
		return maxId.incrementAndGet();
	}
	
	/**
	 * Counts the ids issued after the viewed one: maxId 10 and viewed 7 give 3, and a viewed id
	 * above maxId is clamped to 0.
	 */
	public int getLeftCount(int idViewed)
	{
		int leftCount = maxId.get() - idViewed;
		if(leftCount < 0)
		{
			leftCount = 0;
		}
		return leftCount;
	}
}
