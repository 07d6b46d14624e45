package com.jalrevex.corgi.server.authserver.appota;

import com.jalrevex.corgi.protocol.AuthProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.ServerDataAS;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's answer to one access-token check. The platform is not part of this project, so
 * its answer is taken as a refusal; a connection that ends without an answer is a failed check.
 * The client is answered once and its connection closed.
 */
public class CA_LoginReqHandler_Appota_HttpHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(CA_LoginReqHandler_Appota_HttpHandler.class);

	private final String userId;
	private final String userName;
	private final Channel channel;
	private final int channelID;
	private final SocketAddress address;
	private final Protocol message;
	private final AtomicBoolean answered = new AtomicBoolean();

	public CA_LoginReqHandler_Appota_HttpHandler(String userId, String userName, Channel channel, int channelID, SocketAddress address, Protocol message)
	{
		this.userId = userId;
		this.userName = userName;
		this.channel = channel;
		this.channelID = channelID;
		this.address = address;
		this.message = message;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		logger.warn("appota check userId={} userName={} channelID={} address={}: {}", userId, userName, channelID, address, ((HttpResponse) e.getMessage()).getStatus());
		answer(2228231);
		ctx.getChannel().close();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		logger.warn("appota check userId={} failed: {}", userId, e.getCause().toString());
		ctx.getChannel().close();
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception
	{
		answer(21102599);
	}

	private void answer(int result)
	{
		if (answered.compareAndSet(false, true))
		{
			AuthProtocolsForClient.CA_LoginReq request = (AuthProtocolsForClient.CA_LoginReq) message.getProtoBufMessage();
			ServerDataAS.transmitter.sendAndClose(channel, 131079, AuthProtocolsForClient.AC_LoginRes.newBuilder().setCallback(request.getCallback()).setResult(result).build());
		}
	}
}
