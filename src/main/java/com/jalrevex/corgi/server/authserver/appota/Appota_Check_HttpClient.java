/*
 * Checks an Appota access token by sending an HTTP POST to the platform's user-info path through
 * one Netty client bootstrap that all instances share. Each instance holds the login handler for
 * one request. sendRequest builds the request, makes a channel from the shared pipeline, attaches
 * that handler, starts the connect and returns. FutureComplete_Connect_Ex writes the request once
 * the connect completes. The platform's answer reaches the attached handler later, so the caller
 * does not wait for it.
 */
package com.jalrevex.corgi.server.authserver.appota;

import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.authserver.HttpClientPipelineFactory;
import com.jalrevex.corgi.server.authserver.ServerDataAS;
import com.jalrevex.gamedata.baseinfo.BaseInfoConfigMgr;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Appota_Check_HttpClient 
{
	private static final Logger	logger		= LoggerFactory.getLogger(Appota_Check_HttpClient.class);
	boolean	mode							= BaseInfoConfigMgr.getInstance().getCfg().isCyHttpMode();
	private static boolean ssl = true;
	/**
	 * Copied from ServerDataAS once, when the class loads. A later change to platformPort reaches
	 * neither the pipeline nor connect.
	 */
	private static int port = ServerDataAS.platformPort;
	private CA_LoginReqHandler_Appota_HttpHandler httpClient;
	
	public Appota_Check_HttpClient(CA_LoginReqHandler_Appota_HttpHandler httpClient, Protocol message) 
	{
		this.httpClient = httpClient;
	}

	/**
	 * One bootstrap and its two cached thread pools serve every check. Instances never create
	 * their own.
	 */
	private static ClientBootstrap bootstrap = new ClientBootstrap(
			new NioClientSocketChannelFactory(
					Executors.newCachedThreadPool(),
					Executors.newCachedThreadPool()
					));
	
	static
	{
		// The pipeline is built once for all connections with an empty placeholder handler.
		// Per-request state travels as the channel attachment set in sendRequest.
		bootstrap.setPipelineFactory(new HttpClientPipelineFactory(ssl, new CA_LoginReqHandler_Appota_Pipeline(null, null, null, 0, null, null), ServerDataAS.platformIP, port));
	}

	/**
	 * Returns as soon as the connect has started. Success or failure of the check arrives only
	 * through the attached handler, and channelId is not read here.
	 */
	public Channel sendRequest(Integer channelId, String data) throws Exception
	{
		// The token goes URL-encoded into the query string. For example, "a b+c" becomes
		// "a+b%2Bc", so spaces and plus signs reach the platform intact.
		HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1,HttpMethod.POST,
		getSessionID_http_prefix()+"?access_token=" + URLEncoder.encode(data, "UTF-8"));
		// the access token itself is a credential and is not logged
		logger.info("param length = {}", data.length());
		// The empty buffer serves only to work out the Content-Length header, which comes to "0".
		// It is never set as the request body.
		ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer("", Charset.forName("UTF-8"));  
		request.setHeader(HttpHeaders.Names.HOST, getSessionID_httpHost());
		// Asks the platform to close the connection after it answers, so each check uses a fresh
		// connection.
		request.setHeader(HttpHeaders.Names.CONNECTION, HttpHeaders.Values.CLOSE);
		request.setHeader("Content-Type", "text/html; charset=UTF-8");
		request.setHeader(HttpHeaders.Names.CONTENT_LENGTH, Integer.toString(channelBuffer.readableBytes()));

		// The handler is attached before the connect starts, so the shared pipeline handler finds it
		// for every event of the channel, a close that comes first included.
		Channel channel = bootstrap.getFactory().newChannel(bootstrap.getPipelineFactory().getPipeline());
		channel.setAttachment(this.httpClient);
		// Connects by the platform host name on the port captured at class load; the same host
		// name goes into the Host header.
		ChannelFuture future = channel.connect(new InetSocketAddress(getSessionID_httpHost(), port));
		future.addListener(new FutureComplete_Connect_Ex(request, this.httpClient));
		
		return future.getChannel();
	}
	
	private String getSessionID_http_prefix()
	{
		String host = "/game/get_user_info";
		return host;
	}
	
	private String getSessionID_httpHost() 
	{
		String host = ServerDataAS.platformIP;
		return host;
	}
}
