/*
 * Runs the handler of one message id for each arriving message, asking the factory for a handler
 * every time. Failures never leave this class. A client message that throws is logged with its
 * playerID and answered through the same handler instance. Server and plain-channel messages that
 * throw are only logged. The HandlerAction each handler returns is ignored.
 */
package com.jalrevex.corgi.core;

import com.jalrevex.corgi.protocol.Protocol;

import java.net.SocketAddress;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.channel.Channel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The handler registered for one message id. An exception of the handler is logged; a client
 * gets the error answer with the callback the handler set.
 */
public class MessageHandlerContext
{
	private static final Logger		logger	= LoggerFactory.getLogger(MessageHandlerContext.class);

	private MessageHandlerFactory	factory;

	public MessageHandlerContext(MessageHandlerFactory factory)
	{
		this.factory = factory;
	}

	public void sendUpstream(ClientNode sender, Protocol message)
	{
		// The handler is kept in a local variable because the callback it sets while handling must
		// be read back from this same instance; calling getHandler again could return a different
		// one.
		MessageHandler handler = factory.getHandler();
		// The callback is stored per thread, so resetting it to 0 here stops a value left by an
		// earlier request on this thread from going out with this request's error.
		handler.setExceptionCallbackForClient(0);
		try
		{
			handler.handleClientMessage(sender, message);
		}
		catch (Exception ex)
		{
			logger.error("handle client message {} failed, playerID = {}\n{}", message.getId(), sender.getClientUID().getPlayerID(), ExceptionUtils.getStackTrace(ex));
			// The error answer carries whatever callback the handler set before it threw, or 0 if
			// it set none.
			handler.sendExceptionToClient(sender);
		}
	}

	public void sendUpstream(ServerNode sender, Protocol message)
	{
		try
		{
			factory.getHandler().handleServerMessage(sender, message);
		}
		catch (Exception ex)
		{
			// The serverID is logged in hex.
			logger.error("handle server message {} failed, serverID = {}\n{}", message.getId(), Integer.toHexString(sender.getServerID()), ExceptionUtils.getStackTrace(ex));
		}
	}

	public void sendUpstream(Channel channel, SocketAddress remoteAddress, Protocol message)
	{
		try
		{
			factory.getHandler().handleMessage(channel, remoteAddress, message);
		}
		catch (Exception ex)
		{
			logger.error("handle message {} failed, remoteAddress = {}\n{}", message.getId(), remoteAddress, ExceptionUtils.getStackTrace(ex));
		}
	}
}
