package com.jalrevex.corgi.server.gameserver.authtoken;

import com.jalrevex.corgi.core.Controller;

/**
 * The login module. Its one request, 196609 CI_AuthTokenReq, arrives before a connection is bound
 * to a player, so GameClient registers it with the controller's default client handler; this
 * module has no request of bound connections to add.
 */
public class Logic_AuthTokenServer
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
