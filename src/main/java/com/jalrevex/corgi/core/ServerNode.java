/*
 * A connection to another server whose id is known. Transmitter.addServerNode creates it, sets it
 * as the channel attachment and stores it by serverID. Protocols.type of the serverID decides
 * whether sendToServers includes it.
 */
package com.jalrevex.corgi.core;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;

/**
 * A connection to another server whose server id is known.
 */
public class ServerNode
{
	private int				serverID;
	private Channel			channel;
	private SocketAddress	remoteAddress;

	public ServerNode(int serverID, Channel channel, SocketAddress remoteAddress)
	{
		this.serverID = serverID;
		this.channel = channel;
		this.remoteAddress = remoteAddress;
	}

	public int getServerID()
	{
		return serverID;
	}

	public Channel getChannel()
	{
		return channel;
	}

	public SocketAddress getRemoteAddress()
	{
		return remoteAddress;
	}
}
