package com.jalrevex.corgi.server.gameserver.chat.data;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Players and devices gagged by the GM tools, each with the time its gag ends.
 */
public class GagMgr
{
	private static final GagMgr instance = new GagMgr();

	private ConcurrentHashMap<Integer, Long> gagPlayerIds = new ConcurrentHashMap<Integer, Long>();
	private ConcurrentHashMap<String, Long> gagUDIDs = new ConcurrentHashMap<String, Long>();

	public static GagMgr getInstance()
	{
		return instance;
	}

	/**
	 * Gags live in memory only, so a start begins with none.
	 */
	public boolean init()
	{
		gagPlayerIds.clear();
		gagUDIDs.clear();
		return true;
	}

	public void gag(int playerId, long gagTime)
	{
		gagPlayerIds.put(playerId, gagTime);
	}

	public void gag(String udid, long gagTime)
	{
		gagUDIDs.put(udid, gagTime);
	}

	public void release(int playerId)
	{
		gagPlayerIds.remove(playerId);
	}

	public void release(String udid)
	{
		gagUDIDs.remove(udid);
	}

	public ConcurrentHashMap<Integer, Long> getGagPlayerIds()
	{
		return gagPlayerIds;
	}

	public ConcurrentHashMap<String, Long> getGagUDIDs()
	{
		return gagUDIDs;
	}
}
