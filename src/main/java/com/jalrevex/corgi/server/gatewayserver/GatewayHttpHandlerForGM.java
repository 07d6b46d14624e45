/*
 * Serves GM command requests. The path before "?" names a command, which runs through the shared
 * CmdProcMgr with the query and POST form parameters. The command's reply string becomes the body,
 * and then the channel is closed. An empty path or favicon.ico gets an empty 200 reply and no
 * command runs.
 */
package com.jalrevex.corgi.server.gatewayserver;

import static org.jboss.netty.handler.codec.http.HttpHeaders.Names.CONTENT_TYPE;

import java.net.URLDecoder;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.buffer.DynamicChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GatewayHttpHandlerForGM extends SimpleChannelUpstreamHandler
{
	private final static Logger logger = LoggerFactory.getLogger(GatewayHttpHandlerForGM.class);
	
	public GatewayHttpHandlerForGM()
	{}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		HttpRequest request = (HttpRequest)e.getMessage();

		String uri = request.getUri();
		
		logger.debug("GatewayServer URI : {}", uri);
		logger.info("GatewayServer URIDecoder: {}", URLDecoder.decode(uri,"UTF-8"));
		
		// Unlike the client handler, this one does not decode the URI: the command name comes from
		// the raw path, while HttpUtil decodes the parameters.
		String paraString = uri.substring(1);

		if (paraString == null || paraString.equals("") || paraString.equals("favicon.ico"))
		{
			e.getChannel().write(new DefaultHttpResponse(HttpVersion.HTTP_1_0,HttpResponseStatus.OK)).addListener(ChannelFutureListener.CLOSE);
		}
		else
		{
			String remoteIP = getRemoteIP(ctx.getChannel().getRemoteAddress().toString());

			logger.info("remoteIP={} gateway remote addr={} local addr={}", new Object[]{remoteIP, ctx.getChannel().getRemoteAddress().toString(), ctx.getChannel().getLocalAddress().toString()});

			HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
			
			String cmd = null;
			int index = paraString.indexOf("?");
			// "Cmd_Query_Config?key=1" gives "Cmd_Query_Config". A path with no "?", or one
			// starting with "?" (index 0), is used whole as the name.
			if (index > 0)
			{
				cmd = paraString.substring(0, index);
			}
			else
			{
				cmd = paraString;
			}
	
			String messageString = null;
			
			try
			{
				// CmdProcMgr already turns command exceptions into a reply, so this catch mainly
				// covers parameter parsing, such as a malformed percent escape or a bad POST body.
				messageString = ServerDataGWS.cmdProMgr.Proc(cmd, HttpUtil.parseParam(request));
			}
			catch (Exception e2)
			{
				JSONObject result = new JSONObject();
				result.element("state", 0);
				result.element("retMsg", "服务器处理失败。");
				messageString = result.toString();
				logger.error("gateway server failed.{}\n{}", e2.getMessage(), ExceptionUtils.getStackTrace(e2));
			}
	
			// Unlike the client handler, the write is not guarded by isWritable. Content-Length is
			// the UTF-8 byte count of the reply.
			ChannelBuffer buffer = new DynamicChannelBuffer(2048);
			buffer.writeBytes(messageString.getBytes("UTF-8"));
			
			response.setContent(buffer);
			response.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/html; charset=UTF-8");
			response.setHeader(HttpHeaders.Names.CONTENT_LENGTH, response.getContent().writerIndex());
	
			Channel ch = e.getChannel();
			ch.write(response).addListener(ChannelFutureListener.CLOSE);
		}
	}
	
	private String getRemoteIP(String remoteAddr)
	{
		int index1 = remoteAddr.indexOf("/");
		int index2 = remoteAddr.lastIndexOf(":");
		String remoteIP = remoteAddr.substring(index1 + 1, index2);
		
		logger.debug("remoteIP={}", remoteIP);
		
		return remoteIP;
	}
	
	/**
	 * Oversized requests get a 400. Anything else is logged and answered with a 500 only while the
	 * channel is connected.
	 */
	@Override  
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception 
	{
		Channel ch = e.getChannel();  
		Throwable cause = e.getCause();  
		if (cause instanceof TooLongFrameException) 
		{  
			sendError(ctx, HttpResponseStatus.BAD_REQUEST);  
			return;  
		}  
		logger.error("gatewayserver error:{}", ExceptionUtils.getStackTrace(cause));
		
		if (ch.isConnected()) 
			sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);  
	}  

	/**
	 * The error body here uses state 0, where the client handler's uses -1.
	 */
	private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status) 
	{
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
		response.setHeader(CONTENT_TYPE, "text/plain; charset=UTF-8");
		JSONObject result = new JSONObject();
		result.element("state", 0);
		result.element("retMsg", "服务器处理失败。");
		response.setContent(ChannelBuffers.copiedBuffer(result.toString(), CharsetUtil.UTF_8));
		ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
	}
}
