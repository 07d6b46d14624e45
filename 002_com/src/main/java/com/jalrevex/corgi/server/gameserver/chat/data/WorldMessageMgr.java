package com.jalrevex.corgi.server.gameserver.chat.data;

/**
 * World chat messages. The server starts it with the other managers; the code keeps no world
 * message for it to load or hand out yet.
 */
public class WorldMessageMgr
{
	private static final WorldMessageMgr instance = new WorldMessageMgr();

	public static WorldMessageMgr getInstance()
	{
		return instance;
	}

	public boolean init()
	{
		return true;
	}
}
