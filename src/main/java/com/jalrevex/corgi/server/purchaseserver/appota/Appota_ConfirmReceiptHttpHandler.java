/*
 * Handles the reply to an Appota receipt confirmation. It logs the response body as UTF-8 text and
 * then closes the channel, and on any exception it logs and closes as well.
 */
package com.jalrevex.corgi.server.purchaseserver.appota;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Appota确认订单请求的应答处理：记录应答后关闭连接
 */
public class Appota_ConfirmReceiptHttpHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Appota_ConfirmReceiptHttpHandler.class);

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		HttpResponse response = (HttpResponse) e.getMessage();
		logger.info("Appota confirm receipt response : {}", response.getContent().toString(CharsetUtil.UTF_8));
		// Closing after one logged reply means a channel serves only a single confirmation.
		e.getChannel().close();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		logger.error("--- exceptionCaught, {}", e.toString());
		e.getChannel().close();
	}
}
