package com.jalrevex.corgi.http.common;

import com.jalrevex.corgi.http.httpclient.Decoder;
import com.jalrevex.corgi.http.httpclient.HttpClientConstant;
import com.jalrevex.corgi.http.httpclient.ResponseHandler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.net.URI;

/**
 * Sends a short-link request once its channel is connected; the channel's handlers find the
 * future in its attributes. A failed connect finishes the future with CONN_ERROR.
 */
public class ConnectionListener implements ChannelFutureListener {

	private final HttpResponseFuture mFuture;
	private final URI mUri;
	private final boolean mIsSocks;

	public ConnectionListener(HttpResponseFuture future, URI uri, boolean isSocks) {
		mFuture = future;
		mUri = uri;
		mIsSocks = isSocks;
	}

	@Override
	public void operationComplete(ChannelFuture future) throws Exception {
		if (future.isSuccess()) {
			Channel channel = future.channel();
			channel.attr(ResponseHandler.RESPONSE_HANDLER).set(mFuture);
			channel.attr(Decoder.DECODER_ATTR).set(mFuture);
			channel.writeAndFlush(mFuture.getRequest());
		} else {
			mFuture.done(HttpClientConstant.CONN_ERROR);
		}
	}
}
