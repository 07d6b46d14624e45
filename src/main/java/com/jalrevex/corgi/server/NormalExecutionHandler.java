package com.jalrevex.corgi.server;

import java.util.concurrent.Executor;

import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.execution.ExecutionHandler;

/**
 * Runs every upstream event in its pool except the sync protocol messages, which pass on to the
 * SyncClientExecutionHandler.
 */
public class NormalExecutionHandler extends ExecutionHandler
{
	public NormalExecutionHandler(Executor executor, boolean handleDownstream, boolean handleUpstream)
	{
		super(executor, handleDownstream, handleUpstream);
	}

	@Override
	public void handleUpstream(ChannelHandlerContext context, ChannelEvent e) throws Exception
	{
		if (SyncClientExecutionHandler.isSyncMessage(e))
			context.sendUpstream(e);
		else
			super.handleUpstream(context, e);
	}
}
