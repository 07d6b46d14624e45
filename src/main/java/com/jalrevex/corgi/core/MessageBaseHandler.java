package com.jalrevex.corgi.core;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.jalrevex.corgi.protocol.Protocol;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a received frame with the prototype registered for its id and gives it to the
 * controller as a client, server or plain channel message. A frame of an unregistered id or that
 * does not parse is dropped; the connection stays.
 */
public class MessageBaseHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(MessageBaseHandler.class);

	private Controller controller;

	public MessageBaseHandler(Controller controller)
	{
		this.controller = controller;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		ChannelBuffer frame = (ChannelBuffer) e.getMessage();
		frame.skipBytes(6);
		int id = frame.readInt();

		MessageLite prototype = controller.getMessageLite(id);
		if (prototype == null)
		{
			logger.warn("message {} is not registered, dropped, remoteAddress = {}", id, e.getRemoteAddress());
			return;
		}

		Protocol message = new Protocol(id);
		try
		{
			message.setProtoBufMessage(prototype.getParserForType().parseFrom(new ChannelBufferInputStream(frame)));
		}
		catch (InvalidProtocolBufferException ex)
		{
			logger.warn("message {} does not parse, dropped, remoteAddress = {}: {}", id, e.getRemoteAddress(), ex.getMessage());
			return;
		}

		Object node = e.getChannel().getAttachment();
		if (node instanceof ClientNode)
			controller.sendUpstream((ClientNode) node, message);
		else if (node instanceof ServerNode)
			controller.sendUpstream((ServerNode) node, message);
		else
			controller.sendUpstream(e.getChannel(), e.getRemoteAddress(), message);
	}
}
