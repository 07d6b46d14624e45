package com.jalrevex.corgi.server.gatewayserver;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * HTTP port of the gateway for GM commands.
 */
public class GatewayHttpServerForGM extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new GatewayHttpHandlerForGM();
	}
}
