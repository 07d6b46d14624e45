package com.jalrevex.corgi.core;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.Channels;

/**
 * Sent up the pipeline by the network handler when a connection opens or closes; the
 * ConnectionHandler turns it into connectionOpen or connectionClose.
 */
public class ConnectionEvent implements ChannelEvent
{
	private Channel			channel;
	private boolean			open;
	// 0 while the remote server is not known
	private int				remoteServerID;
	// null unless the connection was bound to a player
	private CorgiUID		clientUID;
	private SocketAddress	remoteAddress;

	public ConnectionEvent(Channel channel, boolean open, int remoteServerID, CorgiUID clientUID)
	{
		this.channel = channel;
		this.open = open;
		this.remoteServerID = remoteServerID;
		this.clientUID = clientUID;
		this.remoteAddress = channel.getRemoteAddress();
	}

	@Override
	public Channel getChannel()
	{
		return channel;
	}

	@Override
	public ChannelFuture getFuture()
	{
		return Channels.succeededFuture(channel);
	}

	public boolean isOpen()
	{
		return open;
	}

	public int getRemoteServerID()
	{
		return remoteServerID;
	}

	public CorgiUID getClientUID()
	{
		return clientUID;
	}

	public SocketAddress getRemoteAddress()
	{
		return remoteAddress;
	}
}
