/*
 * Builds each new channel's pipeline in order: optional TLS first, then HTTP request decoding,
 * aggregation of chunks into whole requests, the response encoder, and last the handler passed to
 * the constructor. That same handler object is added to every pipeline, so all channels share it.
 */
package com.jalrevex.net.netty3.received;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.jboss.netty.handler.ssl.SslHandler;

/**
 * Whole HTTP requests in, responses out, for the statistics handler.
 */
public class HttpServerPipelineFactory implements ChannelPipelineFactory
{
	private boolean ssl;
	private StaticRevReqDataHandler handler;

	public HttpServerPipelineFactory(boolean ssl, StaticRevReqDataHandler handler)
	{
		this.ssl = ssl;
		this.handler = handler;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception
	{
		ChannelPipeline pipeline = Channels.pipeline();
		if (ssl)
		{
			// Uses the JVM's default SSLContext. Server mode is set so the engine answers
			// handshakes rather than starting them.
			SSLEngine engine = SSLContext.getDefault().createSSLEngine();
			engine.setUseClientMode(false);
			pipeline.addLast("ssl", new SslHandler(engine));
		}
		pipeline.addLast("decoder", new HttpRequestDecoder());
		// Reassembles chunked bodies into one message of up to 200 * 1024 * 1024 bytes (200 MiB).
		// It must sit after the decoder that produces the chunks.
		pipeline.addLast("aggregator", new HttpChunkAggregator(200 * 1024 * 1024));
		pipeline.addLast("encoder", new HttpResponseEncoder());
		pipeline.addLast("handler", handler);
		return pipeline;
	}
}
