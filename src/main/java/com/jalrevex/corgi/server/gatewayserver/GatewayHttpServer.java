package com.jalrevex.corgi.server.gatewayserver;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * HTTP port of the gateway for clients.
 */
public class GatewayHttpServer extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new GatewayHttpHandlerForClient();
	}
}
