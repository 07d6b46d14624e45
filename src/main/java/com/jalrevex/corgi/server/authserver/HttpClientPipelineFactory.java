package com.jalrevex.corgi.server.authserver;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpClientCodec;
import org.jboss.netty.handler.codec.http.HttpContentDecompressor;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * Http客户端的pipeline, 所有连接共用同一个handler
 */
public class HttpClientPipelineFactory implements ChannelPipelineFactory
{
	private final boolean ssl;
	private final ChannelHandler handler;
	private final String host;
	private final int port;

	/**
	 * For plain connections. A TLS caller gives the host and port it connects to, which the
	 * certificate is checked against.
	 */
	public HttpClientPipelineFactory(boolean ssl, ChannelHandler handler)
	{
		this(ssl, handler, null, -1);
	}

	public HttpClientPipelineFactory(boolean ssl, ChannelHandler handler, String host, int port)
	{
		this.ssl = ssl;
		this.handler = handler;
		this.host = host;
		this.port = port;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception
	{
		ChannelPipeline pipeline = Channels.pipeline();
		if (ssl)
		{
			SSLEngine engine = SSLContext.getDefault().createSSLEngine(host, port);
			engine.setUseClientMode(true);
			// the platform's certificate must name the host connected to
			SSLParameters parameters = engine.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			engine.setSSLParameters(parameters);
			// netty 3's SslHandler can stall in a TLS 1.3 handshake (data left over after unwrap)
			engine.setEnabledProtocols(new String[] { "TLSv1.2" });
			pipeline.addLast("ssl", new SslHandler(engine));
		}
		pipeline.addLast("codec", new HttpClientCodec());
		pipeline.addLast("inflater", new HttpContentDecompressor());
		pipeline.addLast("aggregator", new HttpChunkAggregator(1048576));
		pipeline.addLast("handler", handler);
		return pipeline;
	}
}
