/*
 * Serves an HTTP endpoint whose request path is itself a URL-encoded JSON purchase order.
 * messageReceived decodes the path and logs the receipt with the order's uuid and manual flag. It
 * then passes the raw JSON text to ProxyPurchase.proc and writes that call's string back as a 200
 * response before closing the channel. Malformed JSON gets a 400 reply. Pipeline exceptions reach
 * exceptionCaught, which answers 400 for oversized frames and 500 otherwise.
 */
package com.jalrevex.corgi.server.manageserver.proxy;

import com.jalrevex.corgi.server.dbclient.KodLog;

import java.net.URLDecoder;
import java.nio.charset.Charset;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyHttpServerHandler extends SimpleChannelUpstreamHandler 
{
	private static final Logger logger = LoggerFactory.getLogger(ProxyHttpServerHandler.class);
		
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		HttpRequest request = (HttpRequest) e.getMessage();
		String uri = request.getUri();
		logger.error("ProxyServer URI : {}", uri);
		// Decoding happens before the slash is stripped. For example,
		// "/%7B%22uuid%22%3A%22a%22%7D" becomes "/{"uuid":"a"}".
		uri = URLDecoder.decode(uri, "UTF-8");
		logger.error("ProxyServer URIDecoder: {}", uri);

		// Drops the leading slash only. A query string is not split off, so everything after the
		// slash must be the JSON object.
		String paraString = uri.substring(1);
		// An empty path or a favicon request returns without writing anything back.
		if(paraString == null || paraString.equals("") || paraString.equals("favicon.ico"))
		{
			return;
		}
		// 记录购买订单日志
		JSONObject jsonObject = null;
		String uuid = null;
		String result = "";
		int manual = 0;
		try
		{
			jsonObject = JSONObject.fromObject(paraString);
		}
		catch(Exception error)
		{
			logger.error("json format error {}", ExceptionUtils.getStackTrace(error));
	        sendError(ctx, HttpResponseStatus.BAD_REQUEST);
	        return;
		}
		
		// A missing or non-numeric uuid or manual is only logged. uuid then stays null and manual
		// stays 0 in the receive log, and the purchase is still attempted.
		try
		{
			uuid = jsonObject.getString("uuid");
			manual = jsonObject.getInt("manual");
		}
		catch(Exception error)
		{
			logger.error("ProxyServer parse : {}", ExceptionUtils.getStackTrace(error));
		}
		
		KodLog.proxy_receive(KodLog.getDatetime(System.currentTimeMillis()), uri, uuid, manual);
		// ProxyPurchase.proc throws when a required field is missing. Any exception leaves result
		// as "", so the client still gets 200 with an empty body.
		try
		{
			result = ProxyPurchase.proc(paraString);
		}
		catch(Exception error)
		{
			logger.error("ProxyServer parse : {}", ExceptionUtils.getStackTrace(error));
		}
		
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
		ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer(result, Charset.forName("UTF-8"));
		response.setContent(channelBuffer);
		
		Channel ch = e.getChannel();        
        // Write the response.
        if(ch.isWritable())
        	ch.write(response).addListener(ChannelFutureListener.CLOSE);
        
        // Disconnect and close run right after the write is queued, and also when the channel was
        // not writable. Each connection therefore serves exactly one request.
        ch.disconnect();
        ch.close();
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
			throws Exception {
		// Oversized frames get 400 without a stack trace. Other causes print their stack trace,
		// and a 500 is sent only while the channel is still connected.
		Channel ch = e.getChannel();
        Throwable cause = e.getCause();
        if (cause instanceof TooLongFrameException) 
        {
            sendError(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }

        cause.printStackTrace();
        if (ch.isConnected()) 
        {
            sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);
        }
	}
	
	/**
	 * Writes a plain-text "Failure: <status>" body and closes the connection once the write
	 * completes.
	 */
	private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status) 
    {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, status);
        response.setHeader("Content-Type", "text/plain; charset=UTF-8");
        response.setContent(ChannelBuffers.copiedBuffer("Failure: " + status.toString() + "\r\n", CharsetUtil.UTF_8));

        // Close the connection as soon as the error message is sent.
        ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
    }
	
	/**
	 * Unlike messageReceived, this adds no CLOSE listener to the write. It relies on the
	 * disconnect and close that follow.
	 */
	private void response(MessageEvent e, String str)
	{
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
		ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer(str, Charset.forName("UTF-8"));
		response.setContent(channelBuffer);
		
		Channel ch = e.getChannel();        
        // Write the response.
        if(ch.isWritable())
        	ch.write(response);
        
        ch.disconnect();
        ch.close();
	}
}
