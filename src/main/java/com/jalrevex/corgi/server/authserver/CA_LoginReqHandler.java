/*
 * Routes a client login request to one platform handler, chosen by which platform sub-message the
 * request carries: local, CyAggregate, Cmge, EFun or Appota. The chosen handler's action is
 * returned unchanged. A request with none of these parts is logged as an unknown platform and gets
 * TERMINAL.
 */
package com.jalrevex.corgi.server.authserver;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.appota.CA_LoginReqHandler_Appota;
import com.jalrevex.corgi.server.authserver.cmge.CA_LoginReqHandler_Cmge;
import com.jalrevex.corgi.server.authserver.cyaggregate.CA_LoginReqHandler_CyAggregate;
import com.jalrevex.corgi.server.authserver.efun.CA_LoginReqHandler_EFun;
import com.jalrevex.corgi.server.authserver.local.CA_LoginReqHandler_Local;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CA_LoginReqHandler extends MessageHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CA_LoginReqHandler.class);

	@Override
	public MessageHandler.HandlerAction handleMessage(Channel channel, SocketAddress address,
			Protocol message)
	{
		AuthProtocolsForClient.CA_LoginReq request =
			(AuthProtocolsForClient.CA_LoginReq)message.getProtoBufMessage();

		// The checks run in a fixed order and the first part present wins. For example, a request
		// carrying both a local part and an Appota part is handled only as a local login.
		if (request.hasLocalLoginReq())
		{
			return CA_LoginReqHandler_Local.handleMessage(channel, address, message);
		}
		else if (request.hasCyAggregateLoginReq())
		{
			return CA_LoginReqHandler_CyAggregate.handleMessage(channel, address, message);
		}
		else if (request.hasCmgeLoginReq())
		{
			return CA_LoginReqHandler_Cmge.handleMessage(channel, address, message);
		}
		else if (request.hasEfunLoginReq())
		{
			return CA_LoginReqHandler_EFun.handlerMessage(channel, address, message);
		}
		else if (request.hasAppotaLoginReq())
		{
			return CA_LoginReqHandler_Appota.handlerMessage(channel, address, message);
		}
		else
		{
			logger.warn("recv CA_LoginReq, unKnowPlatform");
			return MessageHandler.HandlerAction.TERMINAL;
		}
	}
}
