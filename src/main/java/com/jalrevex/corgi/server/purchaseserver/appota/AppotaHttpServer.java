/*
 * Supplies SimpleHttpServer with a new Appota_ReceiptReceivedHttpHandler on each call of
 * newHandler, for Appota payment notices.
 */
package com.jalrevex.corgi.server.purchaseserver.appota;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * Appota支付通知的HttpServer
 */
public class AppotaHttpServer extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new Appota_ReceiptReceivedHttpHandler();
	}
}
