package com.jalrevex.corgi.core;

import com.jalrevex.corgi.protocol.Protocol;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * Network side of a client connection. A frame is a 2-byte kind, the 4-byte length of the rest,
 * then the message id and the protobuf bytes. Written Protocols are turned into frames; received
 * frames go on to the executors and the MessageBaseHandler.
 */
public class NetworkHandler extends SimpleChannelHandler
{
	static final short		FRAME_MESSAGE	= 0;
	// the rest is the sender's local server id
	static final short		FRAME_SERVER_ID	= 1;

	protected Transmitter	transmitter;

	public NetworkHandler(Transmitter transmitter)
	{
		this.transmitter = transmitter;
	}

	@Override
	public void writeRequested(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		Protocol message = (Protocol) e.getMessage();
		byte[] body = message.getProtoBufMessage() == null ? new byte[0] : message.getProtoBufMessage().toByteArray();

		ChannelBuffer frame = ChannelBuffers.buffer(10 + body.length);
		frame.writeShort(FRAME_MESSAGE);
		frame.writeInt(4 + body.length);
		frame.writeInt(message.getId());
		frame.writeBytes(body);
		Channels.write(ctx, e.getFuture(), frame, e.getRemoteAddress());
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
		ctx.sendUpstream(e);
		ctx.sendUpstream(new ConnectionEvent(e.getChannel(), true, 0, null));
	}

	/**
	 * The close is reported for a connection bound to a player only. It goes up before the
	 * channel event, which ends the channel's queue in the executors.
	 */
	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
		Object node = e.getChannel().getAttachment();
		transmitter.removeNode(e.getChannel());
		if (node instanceof ClientNode)
			ctx.sendUpstream(new ConnectionEvent(e.getChannel(), false, 0, ((ClientNode) node).getClientUID()));
		ctx.sendUpstream(e);
	}
}
