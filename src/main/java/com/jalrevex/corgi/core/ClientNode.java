/*
 * A player's connection. Transmitter.addClientNode creates it and sets it as the channel
 * attachment, which MessageBaseHandler reads to route the channel's messages to
 * handleClientMessage.
 */
package com.jalrevex.corgi.core;

import org.jboss.netty.channel.Channel;

/**
 * A client connection bound to a player.
 */
public class ClientNode
{
	private CorgiUID	clientUID;
	private Channel		channel;

	public ClientNode(CorgiUID clientUID, Channel channel)
	{
		this.clientUID = clientUID;
		this.channel = channel;
	}

	public CorgiUID getClientUID()
	{
		return clientUID;
	}

	public Channel getChannel()
	{
		return channel;
	}
}
