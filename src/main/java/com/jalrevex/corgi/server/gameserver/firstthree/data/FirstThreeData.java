package com.jalrevex.corgi.server.gameserver.firstthree.data;

/**
 * First-three-day state of one player: when the normal and the ten-draw tavern activity last
 * gave their reward mail (epoch millis, 0 = never).
 */
public class FirstThreeData
{
	private long tenTravenActivity;
	private long normalTravenActivity;

	public long getTenTravenActivity()
	{
		return tenTravenActivity;
	}

	public void setTenTravenActivity(long tenTravenActivity)
	{
		this.tenTravenActivity = tenTravenActivity;
	}

	public long getNormalTravenActivity()
	{
		return normalTravenActivity;
	}

	public void setNormalTravenActivity(long normalTravenActivity)
	{
		this.normalTravenActivity = normalTravenActivity;
	}
}
