/*
 * Outbound encoder that checks each full request's Content-Encoding. For gzip it streams the
 * readable body through a GZIPOutputStream into a new buffer, puts that in as the content and
 * resets Content-Length. Any other request is passed on as it is.
 */
package com.jalrevex.corgi.http.httpclient.handler;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;

import java.util.List;
import java.util.zip.GZIPOutputStream;

/**
 * Gzips the body of an outgoing request that carries Content-Encoding gzip; the request builders
 * set only that header and leave the body as built.
 */
public class KodHttpContentCompress extends MessageToMessageEncoder<FullHttpRequest> {

    @Override
    protected void encode(ChannelHandlerContext ctx, FullHttpRequest request, List<Object> out) throws Exception {
        if ("gzip".equalsIgnoreCase(request.headers().get(HttpHeaders.Names.CONTENT_ENCODING))) {
            ByteBuf compressed = ctx.alloc().buffer();
            // Closing the stream through try-with-resources writes the gzip trailer, so the size
            // is read only after the block ends.
            try (GZIPOutputStream gzip = new GZIPOutputStream(new ByteBufOutputStream(compressed))) {
                request.content().readBytes(gzip, request.content().readableBytes());
            }
            FullHttpRequest replaced = request.replace(compressed);
            replaced.headers().set(HttpHeaders.Names.CONTENT_LENGTH, compressed.readableBytes());
            out.add(replaced);
        } else {
            // retain offsets the release that MessageToMessageEncoder applies to the input after
            // encode.
            out.add(request.retain());
        }
    }
}
