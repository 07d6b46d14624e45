package com.jalrevex.corgi.server.manageserver.gmtools;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * HTTP port of the GM tools; each request "/<Cmd>&KEY=VAL..." goes to GMHttpServerHandler.
 */
public class GMHttpServer extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new GMHttpServerHandler();
	}
}
