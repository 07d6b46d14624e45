/*
 * Decodes raw HTTP responses with Netty and, for short-lived connections, checks each decoded
 * header message against the client configuration. It reads the request's HttpResponseFuture from
 * the channel attribute DECODER_ATTR and ends it early with a constant result code when a response
 * is too large or has an unaccepted type. Long-link decoders skip these checks and only decode.
 */
package com.jalrevex.corgi.http.httpclient;

import com.jalrevex.corgi.http.common.HttpResponseFuture;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMessage;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.util.AttributeKey;

import java.util.List;

public class Decoder extends HttpResponseDecoder {

    final HttpClientConfig conf;
    private final boolean isLongLink;

    public final static AttributeKey<HttpResponseFuture> DECODER_ATTR = AttributeKey.valueOf("Decoder.attr");

    public Decoder(HttpClientConfig conf, boolean isLongLink) {
        // Netty's arguments are the maximum initial-line length, the maximum header size and the
        // maximum chunk size, so only the chunk size comes from the configuration.
        super(4096, 8192, conf.maxChunkSize); // 暂时写死
        this.conf = conf;
        this.isLongLink = isLongLink;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf buffer, List<Object> out) throws Exception {
        super.decode(ctx, buffer, out);
        // The future is read from the channel attribute, so it must be set on the channel before a
        // response arrives.
        if(!isLongLink) {
	        HttpResponseFuture future = ctx.attr(DECODER_ATTR).get();
	
	        for (int j = 0; j < out.size(); j++) {
	            Object msg = out.get(j);
	            if (msg instanceof HttpMessage) {
	                HttpMessage response = (HttpMessage) msg;
	                future.touch();
	                
	                // 压缩的内容不做长度和类型检查
	                String contentEncoding = response.headers().get("Content-Encoding");
	                // This break leaves the whole loop, so once a compressed message is seen, no
	                // later message in the same batch is checked either.
	                if("gzip".equalsIgnoreCase(contentEncoding) 
	                		|| "x-gzip".equalsIgnoreCase(contentEncoding)
	                		|| "deflate".equalsIgnoreCase(contentEncoding)
	                		|| "x-deflate".equalsIgnoreCase(contentEncoding))
	                {
	                	break;
	                }
	                
	                String type = response.headers().get("Content-Type");
	                // The contains check runs first because getContentLength with no default
	                // throws when the header is absent.
	                if (response.headers().contains("Content-Length") && HttpHeaders.getContentLength(response) > conf.maxLength) { //小于0:接收分组传输
	                    if (future != null)
	                        future.done(HttpClientConstant.TOO_LARGE); // 分组传输 特别考虑这种情况
	                } else if (type != null && conf.acceptedContentTypes != null) {
	                    boolean accept = false;
	                    // Matching is by substring: a header of "text/html; charset=UTF-8" is
	                    // accepted when the list holds "text/html"; a missing Content-Type or a
	                    // null list skips the check.
	                    for (String t : conf.acceptedContentTypes) {
	                        if (type.contains(t)) {
	                            accept = true;
	                            break;
	                        }
	                    }
	                    if (!accept)
	                        future.done(HttpClientConstant.UNKNOWN_CONTENT);
	                }
	            }
	        }
        }
    }

}
