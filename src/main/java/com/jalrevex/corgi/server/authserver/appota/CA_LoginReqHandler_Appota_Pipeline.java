/*
 * Lets one instance sit in a shared pipeline while each connection's own check handler does the
 * work. messageReceived, exceptionCaught and channelClosed each look up the handler attached to
 * the channel and forward the event to it. Events on a channel with no attachment are dropped,
 * because none of these overrides calls super.
 */
package com.jalrevex.corgi.server.authserver.appota;

import com.jalrevex.corgi.protocol.Protocol;

import java.net.SocketAddress;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;

/**
 * Shared pipeline handler that passes each event to the handler attached to the channel.
 */
public class CA_LoginReqHandler_Appota_Pipeline extends CA_LoginReqHandler_Appota_HttpHandler
{
	public CA_LoginReqHandler_Appota_Pipeline(String userId, String userName, Channel channel, int channelID, SocketAddress address, Protocol message)
	{
		// The arguments only satisfy the superclass constructor. The three dispatching methods act
		// on the attached handler, not on this instance's fields.
		super(userId, userName, channel, channelID, address, message);
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		CA_LoginReqHandler_Appota_HttpHandler httpHandler = (CA_LoginReqHandler_Appota_HttpHandler) ctx.getChannel().getAttachment();
		if (httpHandler != null)
			httpHandler.messageReceived(ctx, e);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		CA_LoginReqHandler_Appota_HttpHandler httpHandler = (CA_LoginReqHandler_Appota_HttpHandler) ctx.getChannel().getAttachment();
		if (httpHandler != null)
			httpHandler.exceptionCaught(ctx, e);
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
		// Forwarding the close matters because the attached handler's channelClosed is what
		// answers the client when no positive answer arrived.
		CA_LoginReqHandler_Appota_HttpHandler httpHandler = (CA_LoginReqHandler_Appota_HttpHandler) ctx.getChannel().getAttachment();
		if (httpHandler != null)
			httpHandler.channelClosed(ctx, e);
	}
}
