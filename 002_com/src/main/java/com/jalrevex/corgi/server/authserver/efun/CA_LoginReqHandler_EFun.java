package com.jalrevex.corgi.server.authserver.efun;

import com.jalrevex.corgi.core.MessageHandler;
import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Login through the EFun sign-in platform. The platform is not part of this project and
 * the request carries no session to check, so the login is refused: the client gets the failed
 * session check result and the connection is closed.
 */
public class CA_LoginReqHandler_EFun
{
	private static final Logger logger = LoggerFactory.getLogger(CA_LoginReqHandler_EFun.class);

	public static MessageHandler.HandlerAction handlerMessage(Channel channel, SocketAddress address, Protocol message)
	{
		AuthProtocolsForClient.CA_LoginReq request = (AuthProtocolsForClient.CA_LoginReq)message.getProtoBufMessage();
		logger.warn("recv CA_LoginReq for EFun, refused, address = {}", address);
		ServerDataAS.transmitter.sendAndClose(channel, 131079, AuthProtocolsForClient.AC_LoginRes.newBuilder().setCallback(request.getCallback()).setResult(21102599).build());
		return MessageHandler.HandlerAction.TERMINAL;
	}
}
