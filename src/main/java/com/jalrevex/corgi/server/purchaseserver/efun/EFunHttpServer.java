/*
 * Plugs EFun payment notifications into the shared HTTP server: every call of newHandler returns a
 * new EFun_ReceiptReceivedHttpHandler.
 */
package com.jalrevex.corgi.server.purchaseserver.efun;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * EFun支付通知的HttpServer
 */
public class EFunHttpServer extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new EFun_ReceiptReceivedHttpHandler();
	}
}
