/*
 * Netty upstream handler for the GM HTTP interface. It turns the decoded path after "/" into a
 * command string and offers it first to forwardMgr. Only when that returns code 3 does it pass the
 * string to cmdProMgr. The resulting (code, text) pair becomes a JSON body with retCode and
 * retMsg, and the response is written over HTTP/1.0. Every response, including errors, closes the
 * channel once written.
 */
package com.jalrevex.corgi.server.manageserver.gmtools;

import com.jalrevex.common.Pair;
import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import java.net.URLDecoder;

import net.sf.json.JSONObject;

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
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GMHttpServerHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger						logger	= LoggerFactory.getLogger(GMHttpServerHandler.class);
	
	private final static String RET_CODE = "retCode";
	private final static String RET_MSG = "retMsg";
	
	/**
	 * 获取远程ip
	 */
	public String getRemoteIP(String remoteAddr)
	{
		// Expects text like "/host:port" and keeps what lies between the first "/" and the last
		// ":". For "/host:port" that is "host".
		int index1 = remoteAddr.indexOf("/");
		int index2 = remoteAddr.lastIndexOf(":");
		String remoteIP = remoteAddr.substring(index1 + 1, index2);
		logger.debug("remoteIP={}", remoteIP);
		return remoteIP;
	}
	
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		HttpRequest request = (HttpRequest)e.getMessage();
		String uri = request.getUri();	
		logger.debug("GMServer URI : {}",uri );
		logger.debug("GMServer URIDecoder: {}",URLDecoder.decode(uri, "UTF-8"));
		// Decoding happens before dispatch, so the command managers receive plain text.
		// substring(1) drops the leading "/".
		String paraString = URLDecoder.decode(uri.substring(1), "UTF-8"); //1是为了去掉开头的"/"字符
		// An empty path and the browser's favicon request both get a 404 JSON error without
		// reaching any command.
		if (paraString == null || paraString.equals("") || paraString.equals("favicon.ico"))
		{
			sendError(ctx, HttpResponseStatus.NOT_FOUND);
			return;
		}
		
		String remoteIP = getRemoteIP(ctx.getChannel().getRemoteAddress().toString());
					
		logger.debug("remoteIP={} gm remote addr={} local addr={}", 
				new Object[]{remoteIP, ctx.getChannel().getRemoteAddress().toString(), ctx.getChannel().getLocalAddress().toString()});
		
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
		
		//解析请求
		Pair<Integer, String> result = ServerDataMS.forwardMgr.Proc(paraString);
		// Code 3 from the forward manager means "not mine". Any other code is final and cmdProMgr
		// never sees the request.
		if (result.getFirst() == 3)
			result = ServerDataMS.cmdProMgr.Proc(paraString);
		
		JSONObject jsonResult = new JSONObject();
		switch (result.getFirst())
		{
		// Code 0 is failure: retCode 1 and the message.
		case 0:
			jsonResult.element(RET_CODE, 1);
			jsonResult.element(RET_MSG, result.getSecond());			
			break;
			
		// Code 1 carries a JSON object string whose fields are merged into the top level beside
		// retCode 0. Text that is not a JSON object makes fromObject throw, and the exception goes
		// to exceptionCaught.
		case 1:
			jsonResult.element(RET_CODE, 0);
			jsonResult.putAll( JSONObject.fromObject(result.getSecond()));
			break;
			
		// Code 2 is success with a plain message under retMsg.
		case 2:
			jsonResult.element(RET_CODE, 0);
			jsonResult.element(RET_MSG, result.getSecond());	
			break;
			
		// Any other code sends an empty JSON object, with no retCode.
		default:
			break;
		}
		
		 String messageString = jsonResult.toString();
		 ChannelBuffer buffer = new DynamicChannelBuffer(2048);
		 buffer.writeBytes(messageString.getBytes("UTF-8"));
		 response.setContent(buffer);
		 response.setHeader("Content-Type", "text/html; charset=UTF-8");
		 // writerIndex equals the number of UTF-8 bytes written, so Content-Length counts bytes,
		 // not characters.
		 response.setHeader("Content-Length", response.getContent().writerIndex());
		 
		 logger.info("------------------------------------ "+messageString);
		 //返回结果
		 Channel ch = e.getChannel();
		 // Closing after the write gives one request per connection, which matches the HTTP/1.0
		 // response.
		 ch.write(response).addListener(ChannelFutureListener.CLOSE);
	}	
	

	@Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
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

    private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status) 
    {
        // Error bodies use the same retCode 1 / retMsg shape as command failures, with the status
        // text as the message.
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, status);
		response.setHeader("Content-Type", "text/plain; charset=UTF-8");
		 
		JSONObject jsonResult = new JSONObject();
		jsonResult.element(RET_CODE, 1);
		jsonResult.element(RET_MSG, status.toString());
		
        response.setContent(ChannelBuffers.copiedBuffer(jsonResult.toString(), CharsetUtil.UTF_8));
        ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
    }

}
