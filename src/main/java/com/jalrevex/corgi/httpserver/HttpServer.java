/*
 * Starts a Netty HTTP server on a given port and stops it again. onStart builds the boss and
 * worker event loop groups, an optional self-signed TLS context, and a ServerBootstrap whose
 * per-connection pipeline comes from ServerChannelInitializer, using the stored listener and
 * config. The listener must be set before onStart, because it is handed to the initializer at that
 * moment. closeServer closes the bound channel, which fires the close listener that shuts both
 * groups down.
 */
package com.jalrevex.corgi.httpserver;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslProvider;
import io.netty.handler.ssl.util.SelfSignedCertificate;

import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpServer
{
	private Logger logger = LoggerFactory.getLogger(HttpServer.class);

	/**
	 * TLS is on when the JVM system property ssl is set to any value; it is read once, when the
	 * class loads.
	 */
	static final boolean SSL = System.getProperty("ssl") != null;

	private IRequestListener listener;

	private HttpServerConfig config;
    private ChannelFuture future;
	
	public void setListener(IRequestListener listener)
	{
		this.listener = listener;
	}
	public HttpServer(HttpServerConfig config)
	{
		this.config = config;
	}
	
	public HttpServer()
	{
		config = new HttpServerConfig();
	}

	/**
	 * Returns true once the port is bound and false if binding is interrupted or TLS setup fails;
	 * it doesn't wait for the server to close.
	 */
	public boolean onStart(int port)
    {
		NioEventLoopGroup bossGroup = new NioEventLoopGroup(2);
		NioEventLoopGroup workGroup = new NioEventLoopGroup(128);
		try
		{
			logger.info("start HttpServer...");
			SslContext sslCtx = null;
			if (SSL)
			{
				// A fresh self-signed certificate is generated on every start.
				SelfSignedCertificate ssc = new SelfSignedCertificate();
				sslCtx = SslContext.newServerContext(SslProvider.JDK, ssc.certificate(), ssc.privateKey());
			}
			else
			{
				sslCtx = null;
			}

			ServerBootstrap bootstrap = new ServerBootstrap();
			bootstrap
					.group(bossGroup, workGroup)
					.channel(NioServerSocketChannel.class)
					.option(ChannelOption.SO_BACKLOG, 1024)
					.option(ChannelOption.SO_REUSEADDR, true)
					.option(ChannelOption.TCP_NODELAY, true)
					.childHandler(new ServerChannelInitializer(listener, config, sslCtx));
	
			future = bootstrap.bind(port).sync();
			future.channel().closeFuture().addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future)
						throws Exception {
					// The event loop groups are released only after a successful close.
					if(future.isSuccess())
					{
						workGroup.shutdownGracefully();
						bossGroup.shutdownGracefully();
						logger.info("HttpServer close success!");
					}
					else
					{
						logger.error("HttpServer close failed!");
					}
				}
			});

			return true;
		}
		catch (InterruptedException | SSLException | CertificateException e)
		{
			logger.error("Exception in HttpServer: {}", e.getMessage());
			workGroup.shutdownGracefully();
			bossGroup.shutdownGracefully();
			return false;
		}
	}
	
	/**
	 * Needs a prior successful onStart, since future is only assigned once the bind completes.
	 */
	public void closeServer()
	{
		logger.info("close HttpServer");
		future.channel().close();
	}

}
