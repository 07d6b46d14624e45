package com.jalrevex.corgi.httpserver.handler;

import io.netty.handler.codec.http.HttpContentDecompressor;

/**
 * Inflates request bodies sent with Content-Encoding gzip or deflate, as the client's
 * KodHttpContentCompress sends them.
 */
public class KodHttpContentDecompressor extends HttpContentDecompressor
{
}
