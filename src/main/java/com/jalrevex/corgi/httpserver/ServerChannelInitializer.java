/*
 * Builds the pipeline of each accepted connection from one shared instance: optional TLS, the HTTP
 * codec, request decompression, response compression, aggregation into whole messages, and then a
 * new HttpServerHandler carrying the listener.
 */
package com.jalrevex.corgi.httpserver;

import com.jalrevex.corgi.httpserver.handler.HttpServerHandler;
import com.jalrevex.corgi.httpserver.handler.KodHttpContentDecompressor;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpContentCompressor;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.ssl.SslContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class ServerChannelInitializer extends ChannelInitializer<SocketChannel>
{
    private IRequestListener listener;
    private HttpServerConfig config;
    private SslContext sslCtx;
    private static Logger logger = LoggerFactory.getLogger(ServerChannelInitializer.class);
    
    public ServerChannelInitializer(IRequestListener listener, HttpServerConfig config, SslContext sslCtx)
    {
    	this.listener = listener;
    	// A null config falls back to defaults, so initChannel can always read the request size
    	// limit.
    	if (config == null)
    	{
    		config = new HttpServerConfig();
    	}
    	this.config = config;
    	this.sslCtx = sslCtx;
    }
    
	public ServerChannelInitializer(IRequestListener listener)
	{
		this.listener = listener;
		this.config = new HttpServerConfig();
		this.sslCtx = null;
	}

	@Override
	protected void initChannel(SocketChannel ch) throws Exception
	{
		// TLS goes first so that every later handler sees plain bytes.
		if (sslCtx != null)
		{
			logger.info("initChannel add ssl handler");
    		ch.pipeline().addLast(sslCtx.newHandler(ch.alloc()));
    	}
		
		ch.pipeline().addLast(new HttpResponseEncoder());
		ch.pipeline().addLast(new HttpRequestDecoder());
		ch.pipeline().addLast(new KodHttpContentDecompressor());
		ch.pipeline().addLast(new HttpContentCompressor());
		// Joins a request and its body into one full message, up to the config's size limit.
		// Because that message is both an HttpRequest and an HttpContent, both branches of the
		// handler's channelRead run on a single read.
		ch.pipeline().addLast(new HttpObjectAggregator(config.getMaxRequestSize()));
        // A new handler per connection keeps its keep-alive and sign flags separate between
        // connections.
        ch.pipeline().addLast(new HttpServerHandler(listener));
	}

}
