package com.jalrevex.corgi.http.httpclient;

import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

/**
 * The HttpClientInitializer pipeline behind a TLS client handler.
 */
class HttpsClientInitializer extends HttpClientInitializer {
    private final SslContext sslCtx;

    public HttpsClientInitializer(int maxLength, HttpClientConfig conf, boolean isLongLink) {
        super(maxLength, conf, isLongLink);
        try {
            sslCtx = SslContextBuilder.forClient().build();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        super.initChannel(ch);
        ch.pipeline().addFirst("ssl", sslCtx.newHandler(ch.alloc()));
    }
}
