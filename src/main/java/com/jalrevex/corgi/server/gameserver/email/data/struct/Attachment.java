package com.jalrevex.corgi.server.gameserver.email.data.struct;

/**
 * One item of an email's reward: item id and count.
 */
public class Attachment
{
	private int id;
	private int count;

	public Attachment(int id, int count)
	{
		this.id = id;
		this.count = count;
	}

	public int getId()
	{
		return id;
	}

	public int getCount()
	{
		return count;
	}
}
