package com.jalrevex.corgi.core;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

/**
 * Last handler of the pipeline, one instance for all channels. Subclasses get connectionOpen and
 * connectionClose besides the plain channel events.
 */
public class ConnectionHandler extends SimpleChannelUpstreamHandler
{
	@Override
	public void handleUpstream(ChannelHandlerContext ctx, ChannelEvent e) throws Exception
	{
		if (e instanceof ConnectionEvent)
		{
			ConnectionEvent ce = (ConnectionEvent) e;
			if (ce.isOpen())
				connectionOpen(ctx, ce);
			else
				connectionClose(ctx, ce);
			return;
		}

		super.handleUpstream(ctx, e);
	}

	public void connectionOpen(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
	{
	}

	public void connectionClose(ChannelHandlerContext ctx, ConnectionEvent e) throws Exception
	{
	}
}
