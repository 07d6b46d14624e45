/*
 * Keeps two maps keyed by message id. One holds the prototypes that MessageBaseHandler parses
 * frames with; the other holds the handler contexts that the sendUpstream overloads look up. An id
 * can have a prototype but no handler, in which case its messages are parsed and then dropped.
 */
package com.jalrevex.corgi.core;

import com.google.protobuf.MessageLite;
import com.jalrevex.corgi.protocol.Protocol;

import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.netty.channel.Channel;

/**
 * Hands each message to the handler registered for its id; a message without a handler is
 * dropped.
 */
public class DefaultController implements Controller
{
	private Map<Integer, MessageLite>			messageLites	= new ConcurrentHashMap<Integer, MessageLite>();
	private Map<Integer, MessageHandlerContext>	handlers		= new ConcurrentHashMap<Integer, MessageHandlerContext>();

	@Override
	public void registerMessageLite(int id, MessageLite messageLite)
	{
		// A second call for the same id replaces the first. ConcurrentHashMap rejects a null
		// prototype with a NullPointerException.
		messageLites.put(id, messageLite);
	}

	@Override
	public MessageLite getMessageLite(int id)
	{
		return messageLites.get(id);
	}

	@Override
	public void addHandler(int id, MessageHandlerFactory factory)
	{
		// The factory is wrapped once here and asked for a handler each time a message arrives.
		// Registering the same id again replaces the earlier context.
		handlers.put(id, new MessageHandlerContext(factory));
	}

	/**
	 * Returns the live map, so a subclass sees, and can change, the registrations.
	 */
	protected Map<Integer, MessageHandlerContext> getHandlers()
	{
		return handlers;
	}

	@Override
	public void sendUpstream(Channel channel, SocketAddress remoteAddress, Protocol message)
	{
		// The handler is chosen by id alone. The three overloads differ only in which
		// MessageHandlerContext path they reach, and so in which handler method ends up being
		// called.
		MessageHandlerContext ctx = handlers.get(message.getId());
		if (ctx != null)
			ctx.sendUpstream(channel, remoteAddress, message);
	}

	@Override
	public void sendUpstream(ClientNode sender, Protocol message)
	{
		MessageHandlerContext ctx = handlers.get(message.getId());
		if (ctx != null)
			ctx.sendUpstream(sender, message);
	}

	@Override
	public void sendUpstream(ServerNode sender, Protocol message)
	{
		MessageHandlerContext ctx = handlers.get(message.getId());
		if (ctx != null)
			ctx.sendUpstream(sender, message);
	}
}
