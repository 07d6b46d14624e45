/*
 * Builds the channel pipeline for each plain HTTP connection the client opens. Inbound data passes
 * through Decoder, HttpContentDecompressor and HttpObjectAggregator before reaching
 * ResponseHandler, so Decoder sees the raw headers, including Content-Encoding, before
 * decompression. Outbound requests pass through HttpRequestEncoder.
 */
package com.jalrevex.corgi.http.httpclient;

import com.jalrevex.corgi.http.httpclient.handler.KodHttpContentCompress;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpContentDecompressor;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpRequestEncoder;

class HttpClientInitializer extends ChannelInitializer<SocketChannel> {
    final int maxLength;
    final HttpClientConfig conf;
    final boolean isLongLink;
    public HttpClientInitializer(int maxLength, HttpClientConfig conf, boolean isLongLink) {
        this.maxLength = maxLength;
        this.conf = conf;
        this.isLongLink = isLongLink;
    }


    //请求分片处理
    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        ChannelPipeline pipeline = ch.pipeline();
        // Placed first so response-size and content-type checks run on the undecoded headers.
        pipeline.addLast("decoder", new Decoder(conf, isLongLink));
        pipeline.addLast(new HttpRequestEncoder());
        pipeline.addLast(new KodHttpContentCompress());//压缩请求
        pipeline.addLast(new HttpContentDecompressor());
        // Joins the decompressed parts into one full response and caps its content at maxLength
        // bytes.
        pipeline.addLast(new HttpObjectAggregator(maxLength));

        pipeline.addLast(new ResponseHandler(isLongLink));
    }
}
