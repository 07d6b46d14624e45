/*
 * Defines four fixed error responses with non-standard status codes 1000 to 1003 and empty bodies,
 * built once by the static error factory when the interface is initialized.
 */
package com.jalrevex.corgi.http.httpclient;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

/**
 * Responses a future is finished with when no answer of the server can be had.
 */
public interface HttpClientConstant {
    FullHttpResponse CONN_ERROR = error(1000, "Connection error");
    FullHttpResponse UNKOWN_HOST = error(1001, "Unknown host");
    FullHttpResponse TOO_LARGE = error(1002, "Response too large");
    FullHttpResponse UNKNOWN_CONTENT = error(1003, "Unknown content type");

    static FullHttpResponse error(int code, String reason) {
        // Codes from 1000 up lie outside the standard HTTP range, so a caller can tell them from
        // any real server status. Each constant holds one response object that every use shares.
        return new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, new HttpResponseStatus(code, reason), Unpooled.EMPTY_BUFFER);
    }
}
