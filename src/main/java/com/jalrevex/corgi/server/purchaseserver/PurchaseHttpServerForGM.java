/*
 * Supplies SimpleHttpServer with this GM port's handler: a new PurchaseHttpHandlerForGM on each
 * call of newHandler.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * GM命令的HttpServer
 */
public class PurchaseHttpServerForGM extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new PurchaseHttpHandlerForGM();
	}
}
