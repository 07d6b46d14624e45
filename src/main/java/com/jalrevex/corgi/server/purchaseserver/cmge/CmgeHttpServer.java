/*
 * Plugs Cmge payment notifications into the shared HTTP server: every call of newHandler hands the
 * pipeline a new Cmge_ReceiptReceivedHttpHandler.
 */
package com.jalrevex.corgi.server.purchaseserver.cmge;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * Cmge支付通知的HttpServer
 */
public class CmgeHttpServer extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new Cmge_ReceiptReceivedHttpHandler();
	}
}
