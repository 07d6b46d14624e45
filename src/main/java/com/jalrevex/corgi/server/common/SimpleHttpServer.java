/*
 * Base for Netty 3 HTTP servers: start creates a bootstrap with NIO boss and worker thread pools
 * and binds the port. The pipeline factory runs once per accepted connection, so each channel gets
 * its own decoder, aggregator and encoder, plus the handler that newHandler returns.
 */
package com.jalrevex.corgi.server.common;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An HTTP port of a server: each connection gets its own handler from newHandler, which receives
 * every request whole.
 */
public abstract class SimpleHttpServer
{
	private final static Logger logger = LoggerFactory.getLogger(SimpleHttpServer.class);

	public boolean start(int port)
	{
		ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory()
		{
			@Override
			public ChannelPipeline getPipeline() throws Exception
			{
				ChannelPipeline pipeline = Channels.pipeline();
				pipeline.addLast("decoder", new HttpRequestDecoder());
				// Joins chunked requests into one message of at most 1024 * 1024 bytes, so the
				// handler never sees single chunks; the aggregator refuses larger content.
				pipeline.addLast("aggregator", new HttpChunkAggregator(1024 * 1024));
				pipeline.addLast("encoder", new HttpResponseEncoder());
				// Called for every new connection, so a subclass must return a fresh handler each
				// time unless its handler can be shared by several channels.
				pipeline.addLast("handler", newHandler());
				return pipeline;
			}
		});
		logger.info("{} start on {}", getClass().getSimpleName(), port);
		// bind waits for the result and throws ChannelException on failure, so a failed bind does
		// not come back as false.
		return bootstrap.bind(new InetSocketAddress(port)).isBound();
	}

	protected abstract ChannelHandler newHandler();
}
