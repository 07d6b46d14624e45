package com.jalrevex.corgi.server;

import com.jalrevex.corgi.protocol.Protocols;

import java.util.concurrent.Executor;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.handler.execution.ExecutionHandler;

/**
 * Runs the messages of the sync protocols (type 0x80000; their replies may have negative ids) in
 * its own pool, so the replies a SyncClient waits for are not queued behind other work. Every
 * other event passes on in the thread that brought it.
 */
public class SyncClientExecutionHandler extends ExecutionHandler
{
	public SyncClientExecutionHandler(Executor executor, boolean handleDownstream, boolean handleUpstream)
	{
		super(executor, handleDownstream, handleUpstream);
	}

	@Override
	public void handleUpstream(ChannelHandlerContext context, ChannelEvent e) throws Exception
	{
		if (isSyncMessage(e))
			super.handleUpstream(context, e);
		else
			context.sendUpstream(e);
	}

	static boolean isSyncMessage(ChannelEvent e)
	{
		if (!(e instanceof MessageEvent) || !(((MessageEvent) e).getMessage() instanceof ChannelBuffer))
			return false;

		// the message id follows the 2-byte kind and the 4-byte length of the frame
		ChannelBuffer frame = (ChannelBuffer) ((MessageEvent) e).getMessage();
		return Protocols.type(Math.abs(frame.getInt(frame.readerIndex() + 6))) == 0x80000;
	}
}
