package com.jalrevex.corgi.core.net.handler;

import com.jalrevex.core.threadPool.OrderedThreadPoolExecutor;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;

/**
 * Sets up a message channel; its before-executor runs tasks serially per key ahead of the message handling.
 */
public abstract class AbstractMessageInitializer extends ChannelInitializer<Channel>
{
	private final OrderedThreadPoolExecutor beforeExecutor;

	protected AbstractMessageInitializer(OrderedThreadPoolExecutor beforeExecutor)
	{
		this.beforeExecutor = beforeExecutor;
	}

	public OrderedThreadPoolExecutor getBeforeExecutor()
	{
		return beforeExecutor;
	}
}
