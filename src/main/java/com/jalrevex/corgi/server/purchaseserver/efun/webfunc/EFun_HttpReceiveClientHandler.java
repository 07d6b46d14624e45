/*
 * Client-side handler for one forwarded request: it passes the UTF-8 response body to the waiting
 * SyncMessager, then closes the channel. It needs the SyncMessager constructor and a call to
 * initChannel before any response or error arrives, since both paths use those fields.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc;

import com.jalrevex.corgi.server.syncclient.SyncMessager;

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
 * 把转发请求的应答内容交给等待中的SyncMessager
 */
public class EFun_HttpReceiveClientHandler extends SimpleChannelUpstreamHandler
{
	private static Logger logger = LoggerFactory.getLogger(EFun_HttpReceiveClientHandler.class);

	private SyncMessager syncMessager;
	private Channel channel;

	public EFun_HttpReceiveClientHandler()
	{
	}

	public EFun_HttpReceiveClientHandler(SyncMessager syncMessager)
	{
		this.syncMessager = syncMessager;
	}

	public void initChannel(Channel channel)
	{
		this.channel = channel;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		HttpResponse response = (HttpResponse) e.getMessage();
		String content = response.getContent().toString(CharsetUtil.UTF_8);
		logger.info("EFun transfer response : {}", content);
		// Blocks this I/O thread, polling each millisecond, until the waiting thread has entered
		// waitForResponse.
		syncMessager.receivedResponse(content);
		channel.close();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		logger.error("--- exceptionCaught, {}", e.toString());
		// Nothing is delivered to the SyncMessager here, so the waiter gets null only when its
		// timeout runs out.
		channel.close();
	}
}
