/*
 * Handles completion of a Netty channel future: on success it attaches a shared map of response
 * futures to the ResponseHandler context, and on failure it aborts one response future with the
 * failure cause.
 */
package com.jalrevex.corgi.http.common;

import com.jalrevex.corgi.http.httpclient.ResponseHandler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.Map;

public class LongLinkConnectionListener implements ChannelFutureListener {

    private Map<String, HttpResponseFuture> mEachChannelFuture;
	private HttpResponseFuture mFuture;
	
	public LongLinkConnectionListener( Map<String, HttpResponseFuture> channelMapFuture , HttpResponseFuture future ) {
		mEachChannelFuture = channelMapFuture;
		mFuture = future ;
	}
	@Override
	public void operationComplete(ChannelFuture future) throws Exception {
		Channel channel = future.channel();
		if (future.isSuccess()) {
			// The map is attached only when the attribute is still empty, so a channel that
			// already has a map keeps it.
			if( channel.pipeline().context(ResponseHandler.class).attr(ResponseHandler.RESPONSE_LONGLINK_HANDLER).get() == null ){
				channel.pipeline().context(ResponseHandler.class).attr(ResponseHandler.RESPONSE_LONGLINK_HANDLER).set(mEachChannelFuture);
			}
		} else {
			Throwable cause = future.cause();
			// Only the single future given to the constructor is aborted here.
			mFuture.abort(cause);
			System.out.println( "channel close");
		}

	}

}
