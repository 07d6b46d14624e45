package com.jalrevex.corgi.core;

import com.jalrevex.corgi.protocol.CommonProtocols;
import com.jalrevex.corgi.protocol.Protocol;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;

/**
 * Handles the messages of the ids it is registered for. The controller calls handleClientMessage
 * for a connection bound to a player, handleServerMessage for a connection to a known server and
 * handleMessage otherwise; the first two fall back to handleMessage.
 */
public abstract class MessageHandler
{
	public enum HandlerAction
	{
		TERMINAL
	}

	// One handler serves all channels at once, so the callback of the running request is kept per thread.
	private final ThreadLocal<Integer>	exceptionCallbackForClient	= new ThreadLocal<Integer>();
	private Transmitter					transmitter;

	public HandlerAction handleClientMessage(ClientNode sender, Protocol message)
	{
		return handleMessage(sender.getChannel(), sender.getChannel().getRemoteAddress(), message);
	}

	public HandlerAction handleServerMessage(ServerNode sender, Protocol message)
	{
		return handleMessage(sender.getChannel(), sender.getRemoteAddress(), message);
	}

	public HandlerAction handleMessage(Channel channel, SocketAddress remoteAddress, Protocol message)
	{
		return HandlerAction.TERMINAL;
	}

	/**
	 * The callback the client gets back with the error if this handler throws.
	 */
	public void setExceptionCallbackForClient(int callback)
	{
		exceptionCallbackForClient.set(callback);
	}

	public void setTransmitter(Transmitter transmitter)
	{
		this.transmitter = transmitter;
	}

	/**
	 * Answers the client with E_SERVER_PROC_ERROR (P_COMMON 1) and the callback set for the request.
	 * Without a transmitter set the client gets no answer.
	 */
	void sendExceptionToClient(ClientNode sender)
	{
		if (transmitter == null)
			return;

		Integer callback = exceptionCallbackForClient.get();
		CommonProtocols.ErrorRes.Builder builder = CommonProtocols.ErrorRes.newBuilder();
		builder.setResult(2097153);
		builder.setCallback(callback == null ? 0 : callback);
		transmitter.sendToClient(sender, 1, builder.build());
	}
}
