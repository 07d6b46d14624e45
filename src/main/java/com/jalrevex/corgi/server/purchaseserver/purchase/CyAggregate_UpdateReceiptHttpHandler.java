/*
 * Handles the reply to one CY receipt update: it logs the order id, HTTP status and body, then
 * closes the channel, and also closes it on error. initHttpChannel must be called first, because
 * both paths close the stored httpChannel rather than the event's channel.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 一个订单的CY订单更新应答：记录应答后关闭连接
 */
public class CyAggregate_UpdateReceiptHttpHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CyAggregate_UpdateReceiptHttpHandler.class);

	private String orderId;
	private Channel httpChannel;

	public CyAggregate_UpdateReceiptHttpHandler()
	{
	}

	/**
	 * orderId serves only to tag the log lines.
	 */
	public CyAggregate_UpdateReceiptHttpHandler(String orderId)
	{
		this.orderId = orderId;
	}

	public void initHttpChannel(Channel httpChannel)
	{
		this.httpChannel = httpChannel;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		HttpResponse response = (HttpResponse) e.getMessage();
		// Success replies are logged at warn as well; the status is not checked.
		logger.warn("update receipt orderId={} status={} response={}", new Object[] { orderId, response.getStatus(), response.getContent().toString(CharsetUtil.UTF_8) });
		httpChannel.close();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		// Errors are only logged; the update is not retried here.
		logger.error("update receipt orderId={} failed, {}", orderId, e.toString());
		httpChannel.close();
	}
}
