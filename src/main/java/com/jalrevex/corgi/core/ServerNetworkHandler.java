/*
 * Sets up a connection between servers. When the connection is made, it sends this server's id as
 * a 10-byte FRAME_SERVER_ID frame. It reports the connection open only when the peer's id frame
 * arrives, not when the channel connects as NetworkHandler does. Every later frame is passed up
 * unchanged. On close, the node is dropped from the Transmitter and a close event goes up for
 * every server connection, carrying 0 when the peer's id never arrived.
 */
package com.jalrevex.corgi.core;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.MessageEvent;

/**
 * Network side of a connection between servers. Both ends first send their local server id; a
 * peer with an id (above 0) becomes a server node, and then the connection is reported open.
 */
public class ServerNetworkHandler extends NetworkHandler
{
	public ServerNetworkHandler(Transmitter transmitter)
	{
		super(transmitter);
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
		// The frame is 10 bytes: a 2-byte kind, a 4-byte length of 4, and the 4-byte id.
		ChannelBuffer frame = ChannelBuffers.buffer(10);
		frame.writeShort(FRAME_SERVER_ID);
		frame.writeInt(4);
		frame.writeInt(transmitter.getLocalServerID());
		Channels.write(ctx, Channels.future(e.getChannel()), frame);

		ctx.sendUpstream(e);
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		ChannelBuffer frame = (ChannelBuffer) e.getMessage();
		// getShort reads the kind without moving the reader index, so a message frame goes up
		// whole and MessageBaseHandler can still skip its 6-byte header itself.
		if (frame.getShort(frame.readerIndex()) != FRAME_SERVER_ID)
		{
			ctx.sendUpstream(e);
			return;
		}

		// The id follows the 2-byte kind and the 4-byte length, so it starts at offset 6.
		int remoteServerID = frame.getInt(frame.readerIndex() + 6);
		if (remoteServerID > 0)
			transmitter.addServerNode(remoteServerID, e.getChannel(), e.getChannel().getRemoteAddress());
		// An id of 0 or below creates no node, but the open event is still sent with that id. The
		// channel's messages then reach handlers as plain channel messages.
		ctx.sendUpstream(new ConnectionEvent(e.getChannel(), true, remoteServerID, null));
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
		// The attachment is read first so the close event can carry the server's id.
		Object node = e.getChannel().getAttachment();
		transmitter.removeNode(e.getChannel());
		ctx.sendUpstream(new ConnectionEvent(e.getChannel(), false, node instanceof ServerNode ? ((ServerNode) node).getServerID() : 0, null));
		ctx.sendUpstream(e);
	}
}
