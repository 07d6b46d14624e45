/*
 * Starts a Netty 3 HTTP server for the platform's inbound requests. start binds the given port
 * with NIO boss and worker pools. For each accepted connection, the nested factory builds a
 * pipeline that decodes requests, encodes responses and hands each request to a new
 * EFun_WebMsgHttpHandler.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Netty WEB服务器
 */
public class EFunWebServer
{
    private final static Logger logger = LoggerFactory.getLogger(EFunWebServer.class);

    // 初始化NIO线程池
    public boolean start(int port)
    {
        // Only negative ports are rejected here; port 0 passes and binds an ephemeral port.
        if(port < 0)
        {
            return false;
        }
        ServerBootstrap bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new WebServerPipeLineFactory());
        logger.info("EFun webServer start on {}",port);
        // Returns whether the bound server channel is open right after the bind call.
        return bootstrap.bind(new InetSocketAddress(port)).isOpen();
    }

    // 加入编解码器及HTTP业务处理类EFun_WebMsgHttpHandler
    private static class WebServerPipeLineFactory implements ChannelPipelineFactory
    {
        @Override
        public ChannelPipeline getPipeline() throws Exception
        {
            ChannelPipeline pipeline = Channels.pipeline();
            pipeline.addLast("decoder", new HttpRequestDecoder());
            pipeline.addLast("encoder", new HttpResponseEncoder());
            // A new handler is created per connection, so no handler state is shared between
            // clients.
            pipeline.addLast("handler", new EFun_WebMsgHttpHandler());
            return pipeline;
        }
    }

}
