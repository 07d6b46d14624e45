/*
 * Handles the reply to one forwarded purchase record. The reply body is parsed as JSON. When it
 * has a callBack field and its result is SUCCESS, the record's uuid row is flagged in
 * purchase_from_platform through PurchaseData. If needSendToSDK was set, a
 * CyAggregate_UpdateReceiptHttpClient request is also sent with the record's channelId and
 * orderId. The channel given to initHttpChannel is closed after every reply, whether or not
 * parsing succeeded.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.purchaseserver.purchase.CyAggregate_UpdateReceiptHttpClient;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurchaseServerHttpHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(PurchaseServerHttpHandler.class);
	private JSONObject jsonObject = null;
	private Channel httpChannel;
	
	/**
	 * This form leaves jsonObject null, so a reply carrying callBack throws in messageReceived and
	 * is only logged.
	 */
	public PurchaseServerHttpHandler()
	{
		
	}
	
	public PurchaseServerHttpHandler(JSONObject object)
	{
		this.jsonObject = object;
	}
	private boolean needSendToSDK = false;
	/**
	 * Needs to be called before a reply arrives; otherwise needSendToSDK stays false and the
	 * channel is not closed by messageReceived.
	 */
	public void initHttpChannel(Channel httpChannel, boolean needSendToSDK)
	{
		this.httpChannel = httpChannel;
		this.needSendToSDK = needSendToSDK;
	}
	
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
	{
		HttpResponse response = (HttpResponse) e.getMessage();
		try
		{
			// The body is decoded as UTF-8 and has to be a JSON object; anything else throws, is
			// logged, and the channel is still closed below.
			String str = new String(response.getContent().array(), "utf-8");
			JSONObject object = JSONObject.fromObject(str);
			Object callBack = object.get("callBack");
			
			// Replies without callBack are ignored; channelId, orderId and uuid are read from the
			// record that was sent, not from the reply, and callBack has to be integer text.
			if (callBack != null)
			{
				String channelId = jsonObject.getString("channelId");
				String orderId = jsonObject.getString("orderId");
				String uuid = jsonObject.getString("uuid");
				int callBackObject = Integer.valueOf(callBack.toString());
				String result = object.get("result").toString();
				
				logger.error("PurchaseServerHttpHandler repeiptInfo.orderId={},uuid={}, callBackObject={}, result ={}", new Object[] { orderId, uuid, callBackObject, result });
				
				// Only the exact string SUCCESS triggers the updates; for any other result the
				// row's flag is left as it was.
				if("SUCCESS".equals(result))
				{
					if(needSendToSDK)
					{
						CyAggregate_UpdateReceiptHttpClient updateHttpClient = new CyAggregate_UpdateReceiptHttpClient();
						updateHttpClient.sendRequest(channelId, orderId);
					}
	
					PurchaseData.updatePurchaseFromPlatform(uuid);
				}
				
			}
		}
		catch (Exception e1)
		{
			logger.error("PurchaseServerHttpHandler error {}", ExceptionUtils.getStackTrace(e1));
		}
		
		// The close happens after the try block, so the connection is released even when parsing
		// failed.
		if (httpChannel != null)
		{
			httpChannel.close().addListener(ChannelFutureListener.CLOSE);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		logger.error("--- exceptionCaught, {}", e.toString());
		Channel ch = e.getChannel();
		Throwable cause = e.getCause();
		// Same split as the GM handler: 400 for over-long frames, otherwise 500 if still
		// connected, but the body here is plain text made of Failure: followed by the status.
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
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, status);
		response.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
		response.setContent(ChannelBuffers.copiedBuffer("Failure: " + status.toString() + "\r\n", CharsetUtil.UTF_8));
		ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
	}
	
	private void onReceive()
	{
	}
}
