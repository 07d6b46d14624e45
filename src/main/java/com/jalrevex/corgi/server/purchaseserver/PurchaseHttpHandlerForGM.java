/*
 * Netty handler for the GM HTTP port. It takes the request path up to the first ? as a command
 * name, gathers that command's parameters, runs it through ServerDataPUS.cmdProcMgr and writes the
 * returned string as a UTF-8 HTML body before closing the connection. Cmd_Add_Miss_Order is
 * special-cased: its parameter map is rebuilt from the uuid in the query string instead of coming
 * from the parsed request parameters. Command failures and pipeline exceptions are answered with a
 * JSON object whose return code is 0 plus a fixed failure message.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.gatewayserver.HttpUtil;
import com.jalrevex.corgi.server.purchaseserver.cmd.Cmd_Add_Miss_Order;

import java.net.URLDecoder;
import java.util.Map;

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

public class PurchaseHttpHandlerForGM extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(PurchaseHttpHandlerForGM.class);

	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
		HttpRequest request = (HttpRequest) e.getMessage();

		String uri = request.getUri();
		logger.debug("GatewayServer URI : {}", uri);
		logger.debug("GatewayServer URIDecoder: {}", URLDecoder.decode(uri, "UTF-8"));

		// Drops the leading slash; a request for / or /favicon.ico gets an empty 200 reply and the
		// channel is closed.
		String paraString = uri.substring(1);

		if (paraString == null || paraString.equals("") || paraString.equals("favicon.ico"))
		{
			e.getChannel().write(new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK)).addListener(ChannelFutureListener.CLOSE);
			return;
		}

		String remoteIP = getRemoteIP(ctx.getChannel().getRemoteAddress().toString());
		logger.debug( "remoteIP={} gateway remote addr={} local addr={}", new Object[] { remoteIP, ctx.getChannel().getRemoteAddress().toString(), ctx.getChannel().getLocalAddress().toString() });

		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);

		String cmd = null;
		// The command is the text before the first ?, e.g. Cmd_Add_Miss_Order?uuid=abc gives
		// Cmd_Add_Miss_Order; with no ? (or a ? at the very start) the whole string is used as the
		// command.
		int index = paraString.indexOf("?");
		if (index > 0)
			cmd = paraString.substring(0, index);
		else
			cmd = paraString;

		String messageString = null;
		Map<String, String> paraMap = HttpUtil.parseParam(request);
		switch (cmd)
		{
		case "Cmd_Add_Miss_Order":
			// The query part from the last ? onward, including the ?, goes to getUuid, and the
			// generic parsed parameters are replaced by the map built from that uuid.
			String uuid = Cmd_Add_Miss_Order.getUuid(uri.substring(uri.lastIndexOf("?")));
			paraMap = Cmd_Add_Miss_Order.getParaMap(uuid);
			break;
		default:
			break;
		}

		try
		{
			// Any exception from the command becomes a JSON reply with RET_CODE 0 and a fixed
			// message, still sent with status 200.
			messageString = ServerDataPUS.cmdProcMgr.Proc(cmd, paraMap);
		}
		catch (Exception e2)
		{
			JSONObject result = new JSONObject();
			result.element(CmdProc.RET_CODE, 0);
			result.element(CmdProc.RET_MSG, "服务器处理失败。");
			messageString = result.toString();
			logger.error("gateway server failed.{}\n{}", e.getMessage(), ExceptionUtils.getStackTrace(e2));
		}

		// Content-Length is taken from the buffer's writer index, which is the number of UTF-8
		// bytes written, not the string's character count.
		ChannelBuffer buffer = new DynamicChannelBuffer(2048);
		buffer.writeBytes(messageString.getBytes("UTF-8"));
		response.setContent(buffer);
		response.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/html; charset=UTF-8");
		response.setHeader(HttpHeaders.Names.CONTENT_LENGTH, response.getContent().writerIndex());

		Channel ch = e.getChannel();
		// Replies are HTTP/1.0 and the channel closes after each write, so each connection serves
		// exactly one request.
		ch.write(response).addListener(ChannelFutureListener.CLOSE);
	}

	private String getRemoteIP(String remoteAddr)
	{
		int index1 = remoteAddr.indexOf("/");
		int index2 = remoteAddr.lastIndexOf(":");

		String remoteIP = remoteAddr.substring(index1 + 1, index2);
		logger.debug("remoteIP={}", remoteIP);
		return remoteIP;
	}

	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		Channel ch = e.getChannel();
		Throwable cause = e.getCause();
		// An over-long frame gets 400 without logging; any other cause is logged and gets 500 only
		// if the channel is still connected.
		if (cause instanceof TooLongFrameException)
		{
			sendError(ctx, HttpResponseStatus.BAD_REQUEST);
			return;
		}

		logger.error("Purchaseserver error:{}", ExceptionUtils.getStackTrace(cause));
		if (ch.isConnected())
			sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);
	}

	private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status)
	{
		// Sends the same JSON body as a failed command, but as HTTP/1.1 labelled text/plain with
		// no Content-Length; closing the channel marks the end of the body.
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);
		response.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");

		JSONObject result = new JSONObject();
		result.element(CmdProc.RET_CODE, 0);
		result.element(CmdProc.RET_MSG, "服务器处理失败。");
		response.setContent(ChannelBuffers.copiedBuffer(result.toString(), CharsetUtil.UTF_8));

		// Close the connection as soon as the error message is sent.
		ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
	}
}
