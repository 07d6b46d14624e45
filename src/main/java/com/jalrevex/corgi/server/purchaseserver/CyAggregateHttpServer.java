/*
 * Supplies SimpleHttpServer with this port's handler: a new CyAggregate_ReceiptReceivedHttpHandler
 * on each call of newHandler.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.common.SimpleHttpServer;

import org.jboss.netty.channel.ChannelHandler;

/**
 * 收取CY支付购买通知的HttpServer
 */
public class CyAggregateHttpServer extends SimpleHttpServer
{
	@Override
	protected ChannelHandler newHandler()
	{
		return new CyAggregate_ReceiptReceivedHttpHandler();
	}
}
