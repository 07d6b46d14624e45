/*
 * Routes a client bind-account request by the sub-message it carries: a request with the local
 * bind part goes to the local handler, whose action is returned as is; any other request is logged
 * as an unknown platform and gets TERMINAL.
 */
package com.jalrevex.corgi.server.authserver;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.local.CA_BindAccountReqHandler_Local;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CA_BindAccountReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CA_BindAccountReqHandler.class);

	@Override
	public MessageHandler.HandlerAction handleMessage(Channel channel, SocketAddress address, Protocol message)
	{
		// The cast throws ClassCastException if a payload of another type reaches this handler.
		AuthProtocolsForClient.CA_BindAccountReq request =
			(AuthProtocolsForClient.CA_BindAccountReq)message.getProtoBufMessage();

		if (request.hasLocalBindAccountReq())
		{
			return CA_BindAccountReqHandler_Local.handleMessage(channel, address, message);
		}
		else
		{
			logger.warn("recv CA_BindAccountReq, unKnowPlatform");
			return MessageHandler.HandlerAction.TERMINAL;
		}
	}
}
