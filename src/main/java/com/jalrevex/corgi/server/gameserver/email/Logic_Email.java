package com.jalrevex.corgi.server.gameserver.email;

import com.jalrevex.corgi.core.Controller;

/**
 * The email module. Emails are stored by the email utilities and group emails are loaded with the
 * player manager; the code holds no client email request handler, so nothing is registered here.
 */
public class Logic_Email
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
