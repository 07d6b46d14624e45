/*
 * Adds TLS to the plain client pipeline. The constructor builds one client SSL context with HTTPS
 * hostname checking. Each channel gets a placeholder outbound handler at the head of its pipeline,
 * and on connect that handler swaps itself for a real SSL handler bound to the peer's host and
 * port.
 */
package com.jalrevex.corgi.http.httpclient;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * The HttpClientInitializer pipeline behind a TLS client handler. The handler is made when the
 * channel connects, for the host connected to, which the server's certificate must name.
 */
class HttpsClientInitializer extends HttpClientInitializer {
    private final SslContext sslCtx;

    public HttpsClientInitializer(int maxLength, HttpClientConfig conf, boolean isLongLink) {
        super(maxLength, conf, isLongLink);
        try {
            // With endpoint identification on, the handshake fails when the certificate does not
            // match the host string given to newHandler.
            sslCtx = SslContextBuilder.forClient().endpointIdentificationAlgorithm("HTTPS").build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        super.initChannel(ch);
        ch.pipeline().addFirst("ssl", new ChannelOutboundHandlerAdapter() {
            @Override
            public void connect(ChannelHandlerContext ctx, SocketAddress remoteAddress, SocketAddress localAddress, ChannelPromise promise) throws Exception {
                InetSocketAddress peer = (InetSocketAddress) remoteAddress;
                // The swap must come before connect is forwarded, so the SSL handler is already in
                // place when the channel becomes active and the handshake starts. getHostString
                // gives the host without a reverse lookup.
                ctx.pipeline().replace(this, "ssl", sslCtx.newHandler(ctx.alloc(), peer.getHostString(), peer.getPort()));
                ctx.connect(remoteAddress, localAddress, promise);
            }
        });
    }
}
