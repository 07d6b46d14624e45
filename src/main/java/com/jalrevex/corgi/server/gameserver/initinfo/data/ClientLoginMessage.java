package com.jalrevex.corgi.server.gameserver.initinfo.data;

import com.jalrevex.corgi.core.CorgiUID;

/**
 * What the player's client login brought: the client's uid, the login time and the account's
 * creation time.
 */
public class ClientLoginMessage
{
	private CorgiUID corgiUID;
	private long loginTime;
	private long createTime;

	public CorgiUID getCorgiUID()
	{
		return corgiUID;
	}

	public void setCorgiUID(CorgiUID corgiUID)
	{
		this.corgiUID = corgiUID;
	}

	public long getLoginTime()
	{
		return loginTime;
	}

	public void setLoginTime(long loginTime)
	{
		this.loginTime = loginTime;
	}

	public long getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(long createTime)
	{
		this.createTime = createTime;
	}
}
