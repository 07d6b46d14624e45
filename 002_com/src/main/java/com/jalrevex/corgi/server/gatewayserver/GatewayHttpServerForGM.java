package com.jalrevex.corgi.server.gatewayserver;

import org.jboss.netty.channel.ChannelHandler;

/**
 * HTTP port of the gateway for GM commands.
 */
public class GatewayHttpServerForGM extends GatewayHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new GatewayHttpHandlerForGM();
	}
}
