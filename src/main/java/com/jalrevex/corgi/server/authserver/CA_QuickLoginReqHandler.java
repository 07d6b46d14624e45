/*
 * Routes a client quick-login request by the sub-message it carries: a request with the local
 * quick-login part goes to the local handler, whose action is returned as is; any other request is
 * logged as an unknown platform and gets TERMINAL.
 */
package com.jalrevex.corgi.server.authserver;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.local.CA_QuickLoginReqHandler_Local;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CA_QuickLoginReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CA_QuickLoginReqHandler.class);

	@Override
	public MessageHandler.HandlerAction handleMessage(Channel channel, SocketAddress address, Protocol message)
	{
		// The cast throws ClassCastException if a payload of another type reaches this handler.
		AuthProtocolsForClient.CA_QuickLoginReq request =
			(AuthProtocolsForClient.CA_QuickLoginReq)message.getProtoBufMessage();

		if (request.hasLocalQuickLoginReq())
		{
			return CA_QuickLoginReqHandler_Local.handleMessage(channel, address, message);
		}
		else
		{
			logger.warn("recv CA_QuickLoginReq, unKnowPlatform");
			return MessageHandler.HandlerAction.TERMINAL;
		}
	}
}
