/*
 * Answers client requests of the form /client?{json}. The JSON's version, platform, revision and
 * channel fields go to GatewayMgr.getAuthResult, and the returned state decides the reply. State 1
 * carries the ip and port of the auth server named by the result, state 0 carries a message, and
 * state -1 marks a failure. Each request gets one JSON body and then the connection is closed,
 * with perf4j stopwatches timing the prepare, handle and write phases.
 */
package com.jalrevex.corgi.server.gatewayserver;

import static org.jboss.netty.handler.codec.http.HttpHeaders.Names.CONTENT_TYPE;

import com.jalrevex.corgi.server.gatewayserver.config.AuthResult;
import com.jalrevex.corgi.server.gatewayserver.config.AuthServer;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayConfig;
import com.jalrevex.corgi.server.gatewayserver.config.GatewayMgr;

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
import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GatewayHttpHandlerForClient extends SimpleChannelUpstreamHandler
{
	private final static Logger logger = LoggerFactory.getLogger(GatewayHttpHandlerForClient.class);
	
	private final static String DEFAULT_ERROR = "处理失败。";
	
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception 
	{
		StopWatch s1 = new Slf4JStopWatch("all");
		StopWatch s2 = new Slf4JStopWatch("prepare");
		
		HttpRequest request = (HttpRequest)e.getMessage();
		JSONObject result = new JSONObject();
		
		// The whole URI is percent-decoded first, so the embedded JSON may arrive encoded.
		String uri = URLDecoder.decode(request.getUri(), "utf-8");
		String paraString = uri.substring(1);
		if(paraString == null || !paraString.startsWith("client?"))
		{
			// Any other path is dropped by closing the channel without sending an HTTP response.
			e.getChannel().close().addListener(ChannelFutureListener.CLOSE);
			return;
		}
		//去除开头的"client?"以及最后一个"}"之后的内容
		int lastIndex = paraString.lastIndexOf("}");
		// "client?" is 7 characters, so index 7 is where the JSON should start: for
		// client?{"v":1}&t=9 the cut gives {"v":1}. If there is no "}" past that point, the string
		// keeps its prefix.
		if (lastIndex > 7)
			paraString = paraString.substring(7, lastIndex + 1);

		String remoteIP = getRemoteIP(ctx.getChannel().getRemoteAddress().toString());
		
		logger.info("remoteIP={} paraString={}", remoteIP, paraString);
		s2.stop();
		
		StopWatch s3 = new Slf4JStopWatch("handle");
		
		try 
		{
			AuthResult authResult = proc(paraString);
			
			if (authResult == null)
			{
				result.element("state", 0);
				result.element("retMsg", "不支持该版本。");
			}
			else
			{
				// Maintain answers state 0 with the result's description. Test gives the auth
				// server only to whitelisted client IPs, and Open gives it to everyone. Any other
				// state leaves result as an empty JSON object. A null state throws here and ends
				// as state -1.
				switch (authResult.getState())
				{
					case "Maintain":
						result.element("state", 0);
						result.element("retMsg", authResult.getDesc());
						break;
					case "Test":
						// 判断ip是否在白名单内
						if (GatewayMgr.isInWhitelist(remoteIP))
						{
							result.element("state", 1);
							AuthServer authServer = GatewayConfig.getInstance().getAuthServer(authResult.getAuthName());
							result.element("ip", authServer.getIp());
							result.element("port", authServer.getPort());
						}
						else
						{
							result.element("state", 0);
							result.element("retMsg", authResult.getDesc());
						}
						break;
					case "Open":
						result.element("state", 1);
						AuthServer authServer = GatewayConfig.getInstance().getAuthServer(authResult.getAuthName());
						result.element("ip", authServer.getIp());
						result.element("port", authServer.getPort());
						break;
				}
			}
		}
		catch (Exception e2)
		{
			// Parse errors from proc and failures in the lookups above all end here.
			result.element("state", -1);
			result.element("retMsg", DEFAULT_ERROR);
			logger.error("gateway server failed.{}\n{}", e2.getMessage(), ExceptionUtils.getStackTrace(e2));
		}
		s3.stop();
		
		StopWatch s41 = new Slf4JStopWatch("write resposne.");

		// The buffer grows past its initial 2048 bytes when needed. Content-Length is its writer
		// index, which is the UTF-8 byte count of the body rather than the character count.
		ChannelBuffer buffer = new DynamicChannelBuffer(2048);
		buffer.writeBytes(result.toString().getBytes("UTF-8"));

		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
		response.setContent(buffer);
		response.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/html; charset=UTF-8");
		response.setHeader(HttpHeaders.Names.CONTENT_LENGTH, response.getContent().writerIndex());
		
		Channel ch = e.getChannel();

		// If the channel cannot take a write right now, the client gets no reply and the
		// connection is dropped.
		if (ch.isWritable())
			ch.write(response).addListener(ChannelFutureListener.CLOSE);
		else
		{
			ch.disconnect();
			ch.close().addListener(ChannelFutureListener.CLOSE);
		}
		
		s41.stop();
		
		s1.stop();
	}
	
	@Override  
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception 
	{
		Channel ch = e.getChannel();  
		Throwable cause = e.getCause();  
		// The HTTP decoder raises this when a request exceeds its size limit, and it is answered
		// with 400 without checking the connection. Other causes are logged and get a 500 only
		// while the channel is still connected.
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
	 * Writes a JSON body with state -1 and the default error message under the given status, then
	 * closes the channel.
	 */
	private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status) 
	{
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
		response.setHeader(CONTENT_TYPE, "text/plain; charset=UTF-8");
		JSONObject result = new JSONObject();
		result.element("state", -1);
		result.element("retMsg", DEFAULT_ERROR);
		response.setContent(ChannelBuffers.copiedBuffer(result.toString(), CharsetUtil.UTF_8));
		ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
	}
	
	/**
	 * Missing fields default to "" or 0, and the sub-channel is read from the key "subChannel". A
	 * non-numeric value for an int field throws, which messageReceived reports as state -1.
	 */
	private AuthResult proc(String jsonString)
	{
		JSONObject object = JSONObject.fromObject(jsonString);
		if (object == null)
			return null;
		
		String version = "";
		String platform = "";
		int revision = 0;
		int channelId = 0;
		int subChannelId = 0;
		
		if (object.containsKey("version"))
			version = object.getString("version");
		if (object.containsKey("platform"))
			platform = object.getString("platform");
		if (object.containsKey("revision"))
			revision = object.getInt("revision");
		if (object.containsKey("channelId"))
			channelId = object.getInt("channelId");
		if (object.containsKey("subChannel"))
			subChannelId = object.getInt("subChannel");
	
		AuthResult authResult = GatewayMgr.getAuthResult(version, platform, revision, channelId, subChannelId);
		return authResult;
	}
	
	private String getRemoteIP(String remoteAddr)
	{
		int index1 = remoteAddr.indexOf("/");
		int index2 = remoteAddr.lastIndexOf(":");
		String remoteIP = remoteAddr.substring(index1 + 1, index2);
		if (remoteIP.startsWith("[") && remoteIP.endsWith("]"))
			remoteIP = remoteIP.substring(1, remoteIP.length() - 1);
		
		return remoteIP;
	}
}
