/*
 * Netty inbound handler that completes HttpResponseFutures from replies, in one of two modes. In
 * long-link mode it reads the leading int of each reply body and completes the future stored under
 * that number's string in the map held by the channel's RESPONSE_LONGLINK_HANDLER attribute.
 * Losing the connection aborts the pending futures, and unregistering schedules a reconnect that
 * replaces the pool entry and sets LongLinkHttpClient.isAcitve back to true. In the other mode
 * each channel holds one future under RESPONSE_HANDLER and is closed once its reply arrives.
 */
package com.jalrevex.corgi.http.httpclient;

import com.jalrevex.corgi.http.common.HttpResponseFuture;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoop;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseHandler extends ChannelInboundHandlerAdapter {

	private static Logger logger = LoggerFactory.getLogger(ResponseHandler.class);
	private boolean isLongLink;
	/**
	 * Built once per handler from the client's static host and port, then reused for every later
	 * reconnect.
	 */
	private InetSocketAddress address;

	public ResponseHandler(boolean isLongLink) {
		this.isLongLink = isLongLink;
	}

	public static final AttributeKey<HttpResponseFuture> RESPONSE_HANDLER = AttributeKey.valueOf("responsehandler.attr");

	public static final AttributeKey<Map<String, HttpResponseFuture>> RESPONSE_LONGLINK_HANDLER = AttributeKey.valueOf("response.longlink.attr");

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {

		if(isLongLink) {
			Map<String, HttpResponseFuture> futures = ctx.attr(RESPONSE_LONGLINK_HANDLER).get();
			FullHttpResponse response = (FullHttpResponse) msg;
			// readInt moves the reader index past the flag, so the future receives a body that
			// starts after those 4 bytes.
			int msgFlag = ((FullHttpResponse) msg).content().readInt();

			HttpResponseFuture future = futures.get(String.valueOf(msgFlag));

			// A reply with no waiting future, such as one already swept or aborted, is released
			// here because nothing else will release it.
			if (future == null) {
				response.release();
				return;
			}

			future.done(response);

		} else {

			HttpResponseFuture future = ctx.attr(RESPONSE_HANDLER).get();

			FullHttpResponse response = (FullHttpResponse) msg;

			// The channel serves one request in this mode, so it is closed before the future is
			// completed.
			ctx.channel().close();
			future.done(response);
		}
	}

	@Override
	public void channelInactive(ChannelHandlerContext ctx) {
		if(isLongLink) {
			LongLinkHttpClient.isAcitve = false;
			System.out.println("Disconnected from: " + ctx.channel().remoteAddress());
			Map<String, HttpResponseFuture> pending = ctx.attr(RESPONSE_LONGLINK_HANDLER).get();
			if (pending != null) {
				// The loop runs over a copied list, so entries removed from the map while futures
				// are aborted do not disturb it.
				for (HttpResponseFuture future : new ArrayList<HttpResponseFuture>(pending.values())) {
					future.abort(new ClosedChannelException());
				}
			}
		}
	}

	@Override
	public void channelUnregistered(final ChannelHandlerContext ctx) throws Exception {
		if(isLongLink) {
			if(LongLinkHttpClient.isAcitve)
				LongLinkHttpClient.isAcitve = false;
			System.out.println("Sleeping for: " + LongLinkHttpClient.RECONNECT_DELAY + 's');

			final EventLoop loop = ctx.channel().eventLoop();
			if(address == null)
				address = new InetSocketAddress(LongLinkHttpClient.host, LongLinkHttpClient.port);

			// Runs on the closed channel's event loop after RECONNECT_DELAY seconds, 5 by default.
			// A failed attempt is only logged, and isAcitve stays false.
			loop.schedule(new Runnable() {
				@Override
				public void run() {
					if(address == null) {
						logger.error("address is null");
						return;
					}
					System.out.println("Reconnecting to: " + address.getHostName() + ':' + address.getPort());

					ChannelFuture future = LongLinkHttpClient.bootstrap.connect(address);
					future.addListener(new ChannelFutureListener() {
						@Override
						public void operationComplete(ChannelFuture future) throws Exception {
							if (future.isSuccess()) {
								// Built as onStart builds its key, from the host as given (the
								// address's getHostName() looks the name up: localhost for
								// 127.0.0.1), so it replaces the pool entry execRequest reads.
								String key = LongLinkHttpClient.host + ":" + LongLinkHttpClient.port;
								ChannelPools.getInstance().put(key, future);
								logger.debug("Connection to: " + "SUCCESS");
								LongLinkHttpClient.isAcitve = true;
							}
							if (future.cause() != null) {
								logger.error("Failed to connect: " + future.cause());
							}
						}
					});

				}
			}, LongLinkHttpClient.RECONNECT_DELAY, TimeUnit.SECONDS);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
		if(isLongLink) {
			cause.printStackTrace();
			// Closing the channel fires channelInactive and channelUnregistered, which abort the
			// pending futures and schedule the reconnect.
			LongLinkHttpClient.isAcitve = false;
			ctx.close();
		}else {
			// The channel is closed first; the single future, if one is attached, is aborted with
			// the cause, and otherwise the cause is only logged at trace level.
			ctx.channel().close();
			HttpResponseFuture future = ctx.attr(RESPONSE_HANDLER).get();
			if (future != null) {
				future.abort(cause);
				System.out.println(cause.getMessage());
			} else {
				logger.trace(cause.getMessage(), cause);
			}
		}
	}
}
