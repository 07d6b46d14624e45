package com.jalrevex.corgi.server.gameserver.avatar;

import com.jalrevex.corgi.core.Controller;

/**
 * The avatar module. Avatar cards are loaded with the player (RowAvatar) and changed through the
 * other modules' requests (sell, tavern, position); it has no request of its own to register.
 */
public class Logic_Avatar
{
	public void init()
	{
	}

	public void registerProtoBufType(Controller controller)
	{
	}

	public void registerMessageHandler(Controller controller)
	{
	}
}
