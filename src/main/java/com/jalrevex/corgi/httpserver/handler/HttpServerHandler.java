/*
 * Turns each aggregated request into a KodHttpMessage, calls the listener and writes the string it
 * returns as a 200 reply. A connection marked keep-alive whose request carries the Link-Sign
 * header value Kod-LongLink is treated as the server's own long link: a 4-byte flag is read off
 * the body and echoed in front of the reply. Keep-alive connections stay open after the reply, and
 * others close once it is written. Exceptions are answered with the listener's sendError text.
 */
package com.jalrevex.corgi.httpserver.handler;

import com.jalrevex.corgi.httpserver.HttpReturnContent;
import com.jalrevex.corgi.httpserver.IRequestListener;
import com.jalrevex.corgi.httpserver.KodHttpMessage;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.TooLongFrameException;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class HttpServerHandler extends ChannelInboundHandlerAdapter
{
	private Logger logger = LoggerFactory.getLogger(HttpServerHandler.class);
	private boolean isLonglink = false;
	private boolean isKodSign = false;
	private int msgFlag = -1;
	private IRequestListener listener;
	
	public HttpServerHandler(IRequestListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception
	{
		// Reset on every read so that a flag from an earlier request isn't echoed.
		msgFlag = -1;
		KodHttpMessage message = new KodHttpMessage();
		if (msg instanceof HttpRequest)
		{
			HttpRequest request = (HttpRequest) msg;
			message.setRequest(request);
			// These flags are only ever set to true, so once a request sets them they hold for
			// every later request on this connection.
			if(HttpHeaders.isKeepAlive(request))
			{
				isLonglink = true;
				System.out.println("is longlink");
			}
			if("Kod-LongLink".equals(HttpHeaders.getHeader(request,"Link-Sign","")))
			{
				isKodSign = true;
			}
		}
		String remoteIP = getRemoteIP(ctx.channel().remoteAddress().toString());
		message.setRemoteIP(remoteIP);
		String responseContent = null;
		if (msg instanceof HttpContent)
		{
			HttpContent content = (HttpContent) msg;
			ByteBuf buf = content.content();
			message.setContent(content);
			// own long-link requests carry a 4-byte message flag before the body
			if(isLonglink && isKodSign && buf.readableBytes() >= 4)
			{
				// readInt advances the reader index, so the listener sees the body without the
				// flag.
				msgFlag = buf.readInt();
				message.setMsgFlag(msgFlag);
				System.out.println("is own longlink");
			}
			// Set before the listener runs, so a deferred reply (NO_RETURN) can be sent through
			// sendResponseAndClose during execute or later.
			message.setChannel(ctx.channel());
			try {
				if (null != listener) {
					responseContent = listener.execute(message);
				}
			} finally {
				// Releases the aggregated message after execute, even if it throws, so the
				// message's content must not be read afterwards.
				buf.release();
			}
		}
		// A null reply, whether from a message that isn't HttpContent or from a missing listener,
		// is sent as an empty body; NO_RETURN sends nothing and leaves the reply to the listener.
		if (!HttpReturnContent.NO_RETURN.equals(responseContent))
		{
			FullHttpResponse response = sendRspMsg(responseContent,msgFlag,isLonglink);
			ChannelFuture future = ctx.writeAndFlush(response);
			if(!isLonglink)
			{
	            future.addListener(ChannelFutureListener.CLOSE);
			}
		}
	}
	
	/**
	 * Prepends the flag only for keep-alive connections where a flag was read; body ok with flag 7
	 * gives 6 bytes and Content-Length 6.
	 */
	private FullHttpResponse sendRspMsg(String responseContent,int msgFlag,boolean isLongLink)
	{
    	byte[] data = null;
    	if (null != responseContent)
    	{
    		data = responseContent.getBytes(Charset.forName("UTF-8"));
    	}
    	else
    	{
    		data = "".getBytes(Charset.forName("UTF-8"));
    	}
    	ByteBuf buf = null;
    	if(isLonglink && msgFlag != -1)
    	{
			buf = UnpooledByteBufAllocator.DEFAULT.directBuffer(data.length + 4);
    		buf.writeInt(msgFlag);
    		buf.writeBytes(data);
    	}
    	else
    	{
    		buf = UnpooledByteBufAllocator.DEFAULT.directBuffer(data.length);
    		buf.writeBytes(data);
    	}
		
		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, buf);
		response.headers().set("Content-Type", "text/html; charset=UTF-8");
		response.headers().set("Access-Control-Allow-Origin", "*");
		response.headers().set("Content-Length", response.content().readableBytes());
        return response;
	}
	
	/**
	 * Whenever the connection is keep-alive, the current msgFlag is prepended, and it is -1 when
	 * none was read; the connection is left open.
	 */
	protected void errorResponse(ChannelHandlerContext ctx, HttpResponseStatus status, String errorContent)
    {
		if (null == errorContent)
		{
			errorContent = "";
		}
		byte[] data = errorContent.getBytes(Charset.forName("UTF-8"));
		ByteBuf buf = null;
		if(isLonglink)
		{
			buf = UnpooledByteBufAllocator.DEFAULT.directBuffer(data.length + 4);
			buf.writeInt(msgFlag);
			buf.writeBytes(data);
		}
		else
		{
			buf = UnpooledByteBufAllocator.DEFAULT.directBuffer(data.length);
			buf.writeBytes(data);
		}
		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, buf);
		response.headers().set("Content-Type", "text/plain; charset=UTF-8");
		response.headers().set("Content-Length", response.content().readableBytes());
		ctx.writeAndFlush(response);
		System.out.println("send");
    }
    
    @Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		logger.error("remote {} catch error:{}",ctx.channel().remoteAddress(),cause.getMessage());
		Channel ch = ctx.channel();
		String content = null;
		if (null != listener) {
			content = listener.sendError();
		}
		// An oversized request gets a 400 and the method returns without closing the channel;
		// other errors get a 500 while the channel is active, and then the channel is closed.
		if (cause instanceof TooLongFrameException) {
			errorResponse(ctx, HttpResponseStatus.BAD_REQUEST,content);
			return;
		}
		
		if (ch.isActive()) {
			errorResponse(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR,content);
		}
		ctx.channel().close().addListener(ChannelFutureListener.CLOSE);
	}

	private String getRemoteIP(String remoteAddr)
	{
		int index1 = remoteAddr.indexOf("/");
    	int index2 = remoteAddr.lastIndexOf(":");
    	String remoteIP = remoteAddr.substring(index1 + 1, index2);
		
    	return remoteIP;
	}

}
