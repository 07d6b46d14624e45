package com.jalrevex.corgi.server.manageserver.proxy;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * HTTP port where the purchase server hands over orders ("/<json>"); each goes to ProxyHttpServerHandler.
 */
public class ProxyHttpServer extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new ProxyHttpServerHandler();
	}
}
