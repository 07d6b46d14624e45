/*
 * Sends one queued purchase record as an HTTP GET. The constructor URL-encodes the record's JSON
 * into the request path and splits the configured address into host and port. sendRequest then
 * connects through a shared Netty ClientBootstrap and writes the request once the connection
 * completes. A PurchaseServerHttpHandler built per request receives the channel and the
 * needSendToSDK flag, and the connect listener sets it as the channel's attachment. Plain
 * connections are used, since ssl is fixed to false.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.authserver.HttpClientPipelineFactory;
import com.jalrevex.corgi.server.purchaseserver.purchase.CyAggregate_ReceiptstHttpHandlerPipeline;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import net.sf.json.JSONObject;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;

public class PurchaseServerHttpClient
{
	private static boolean ssl = false;
	
	private String urlPrefix;
	private String message;
	private String host; // 请求服务器地址
	private int port; // 请求服务器端口
	
	private JSONObject object = null;
	
	public static class FutureComplete_Connect implements ChannelFutureListener
	{
		private HttpRequest request;
		private PurchaseServerHttpHandler purchaseServerHttpHandler = null;
		
		public FutureComplete_Connect(HttpRequest request, PurchaseServerHttpHandler purchaseServerHttpHandler)
		{
			this.request = request;
			this.purchaseServerHttpHandler = purchaseServerHttpHandler;
		}
		
		/**
		 * Runs when the connect attempt finishes; on success the request is written, otherwise the
		 * channel is closed, so a failed connect sends nothing and nothing here retries it.
		 */
		public void operationComplete(ChannelFuture future) throws Exception
		{
			Channel channel = future.getChannel();
			if (channel.isConnected())
			{
				channel.setAttachment(purchaseServerHttpHandler);
				channel.write(request);
			}
			else
			{
				channel.setAttachment(purchaseServerHttpHandler);
				channel.close();
			}
		}
	}
	
	public PurchaseServerHttpClient(String urlPrefix, JSONObject object) throws Exception
	{
		this.object = object;
		String message = object.toString();
		this.urlPrefix = urlPrefix;
		// The whole JSON becomes the path, e.g. {"a":1} is sent as /%7B%22a%22%3A1%7D.
		this.message = "/" + URLEncoder.encode(message, "UTF-8");
		
		// 处理url
		urlPrefix = urlPrefix.substring(7);
		int index = urlPrefix.indexOf(':');
		this.host = urlPrefix.substring(0, index);
		this.port = Integer.parseInt(urlPrefix.substring(index + 1, urlPrefix.length()));
	}
	

	/**
	 * One bootstrap and its two cached thread pools are shared by every client instance, and the
	 * static block gives all of its channels the same HTTP pipeline.
	 */
	private static ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
	static
	{
		bootstrap.setPipelineFactory(new HttpClientPipelineFactory(ssl, new CyAggregate_ReceiptstHttpHandlerPipeline()));
	}
	public Channel sendRequest(boolean needSendToSDK) throws IOException, InterruptedException
	{
		PurchaseServerHttpHandler purchaseServerHttpHandler = new PurchaseServerHttpHandler(this.object);
		// The address passed here is replaced by setUri below, so the request line carries only
		// the encoded JSON path.
		HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, urlPrefix);
		// The empty buffer only serves to set Content-Length to 0; no body is attached to the
		// request.
		ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer("", Charset.forName("UTF-8"));
		request.setUri(message);
		request.setHeader(HttpHeaders.Names.HOST, host);
		request.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
		request.setHeader(HttpHeaders.Names.ACCEPT_ENCODING, HttpHeaders.Values.GZIP);
		request.setHeader(HttpHeaders.Names.CONTENT_LENGTH, Integer.toString(channelBuffer.readableBytes()));
		ChannelFuture future = bootstrap.connect(new InetSocketAddress(host, port));
		// The handler gets the channel before the connection completes, so it can close that
		// channel after the reply.
		purchaseServerHttpHandler.initHttpChannel(future.getChannel(), needSendToSDK);
		future.addListener(new FutureComplete_Connect(request, purchaseServerHttpHandler));
		return future.getChannel();
	}
}
