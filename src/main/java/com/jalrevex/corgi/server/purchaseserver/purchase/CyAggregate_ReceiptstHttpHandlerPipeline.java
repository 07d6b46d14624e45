/*
 * Netty handler that forwards received messages and exceptions to the PurchaseServerHttpHandler
 * attached to the channel, and with no attachment both events are dropped.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import com.jalrevex.corgi.server.purchaseserver.PurchaseServerHttpHandler;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CyAggregate_ReceiptstHttpHandlerPipeline extends PurchaseServerHttpHandler
{
	private static final Logger logger = LoggerFactory
	.getLogger(CyAggregate_ReceiptstHttpHandlerPipeline.class);
	

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
	{
		PurchaseServerHttpHandler httpClient = (PurchaseServerHttpHandler) ctx.getChannel().getAttachment();
		if (httpClient != null)
		{
			try
			{
				// Any exception from the attached handler is printed to stderr and not rethrown,
				// so Netty's exceptionCaught is not triggered for it.
				httpClient.messageReceived(ctx,e);
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		PurchaseServerHttpHandler httpClient = (PurchaseServerHttpHandler) ctx.getChannel().getAttachment();
		if (httpClient != null)
		{
			// Unlike messageReceived, exceptions here propagate to Netty.
			httpClient.exceptionCaught(ctx, e);
		}
	}
}
