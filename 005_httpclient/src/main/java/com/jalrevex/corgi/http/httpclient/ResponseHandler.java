/*
 * Netty inbound handler that completes HttpResponseFuture objects from FullHttpResponse messages,
 * in one of two modes fixed at construction. In short-link mode the channel holds one future in
 * the RESPONSE_HANDLER attribute, and a response closes the channel and completes that future. In
 * long-link mode the channel holds a map of pending futures keyed by decimal request id, and each
 * response is routed by the first 4 bytes of its body. A long-link disconnect clears
 * LongLinkHttpClient.isAcitve, aborts pending futures and schedules a reconnect that replaces the
 * pooled connection and sets the flag again.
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
     * Built from LongLinkHttpClient's static host and port on the first unregister, then reused
     * for every later reconnect by this handler instance.
     */
    private InetSocketAddress address;
    
    /**
     * AttributeKey.valueOf returns the same key for the same name, so other code can read and set
     * these attributes on the channel.
     */
    public static final AttributeKey<HttpResponseFuture> RESPONSE_HANDLER
            = AttributeKey.valueOf("responsehandler.attr");
    
    public static final AttributeKey<Map<String,HttpResponseFuture>> RESPONSE_LONGLINK_HANDLER
            = AttributeKey.valueOf("response.longlink.attr");
     
    public ResponseHandler(boolean isLongLink) {
        this.isLongLink = isLongLink;
    }
    
    @Override
    public void channelRead(final ChannelHandlerContext ctx, Object msg) throws Exception {
    	if(isLongLink){
    		Map<String,HttpResponseFuture> f = ctx.attr(RESPONSE_LONGLINK_HANDLER).get();
            // readInt moves the reader index past the id, so the future gets a response whose
            // readable content starts after it.
            FullHttpResponse response = (FullHttpResponse) msg;
            // 响应 body 前 4 个字节是请求 id
    		HttpResponseFuture future = f.get(String.valueOf(response.content().readInt()));
            // An id no longer in the map, such as an entry already swept, gets no future; the
            // message is released here because nothing else takes ownership of it.
            if (future == null) {
                response.release();
                return;
            }
            future.done(response);
    	}else{
    		HttpResponseFuture f = ctx.attr(RESPONSE_HANDLER).get();
            FullHttpResponse response = (FullHttpResponse) msg;
            // Short link: one request per connection, so the channel is closed before the future
            // is completed.
            ctx.channel().close();
            f.done(response);
    	}
    }
    
   
    
	@Override
	public void channelInactive(ChannelHandlerContext ctx) {
		if(isLongLink){
			// Clearing the flag makes LongLinkHttpClient's build methods wait until a reconnect
			// succeeds.
			LongLinkHttpClient.isAcitve = false;
			System.out.println("Disconnected from: " + ctx.channel().remoteAddress());
			Map<String,HttpResponseFuture> pending = ctx.attr(RESPONSE_LONGLINK_HANDLER).get();
			if (pending != null) {
				// Copies the values first, so the loop does not iterate the live map while the
				// futures are aborted.
				for (HttpResponseFuture future : new ArrayList<HttpResponseFuture>(pending.values())) {
					future.abort(new ClosedChannelException());
				}
			}
		}
	}
	
	@Override
	public void channelUnregistered(final ChannelHandlerContext ctx) throws Exception {
		if(isLongLink){
			if(LongLinkHttpClient.isAcitve == true){
				LongLinkHttpClient.isAcitve = false;
			}
            System.out.println("Sleeping for: " + LongLinkHttpClient.RECONNECT_DELAY + 's');

            // The reconnect runs on this channel's own event loop after RECONNECT_DELAY seconds.
            final EventLoop loop = ctx.channel().eventLoop();
            if(address==null){
            	address = new InetSocketAddress(LongLinkHttpClient.host, LongLinkHttpClient.port);
            }
            // 延迟后重连，成功后替换连接池中的连接并恢复可用
            loop.schedule(new Runnable() {
                @Override
                public void run() {
                	if(address==null){
                		logger.error("address is null");
                		return;
                	}
                    System.out.println("Reconnecting to: " + address.getHostName() + ':' + address.getPort());
                    // Uses the shared static bootstrap that onStart last set, so the HTTP or HTTPS
                    // choice follows that call.
                    LongLinkHttpClient.bootstrap.connect(address).addListener(new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture future) throws Exception {
                                if (future.isSuccess()) {
                                    String key = address.getHostName()+ ":" + address.getPort();
                                	// Replaces the pooled future for this key, so execRequest
                                	// picks up the new channel.
                                	ChannelPools.getInstance().put(key,future);
                                    
                                    logger.debug("Connection to: SUCCESS");
                                    // Only a successful connect sets the flag back to true; a
                                    // failed one is logged.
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
		// Long link: marks the link inactive and closes it, which leads on to channelInactive and
		// channelUnregistered and so to the reconnect.
		if(isLongLink){
			cause.printStackTrace();
			LongLinkHttpClient.isAcitve = false;
			ctx.close();
		}else{
			// Short link: closes the channel and, if a future is attached, aborts it with the
			// cause.
			ctx.channel().close();
	        HttpResponseFuture f = ctx.attr(RESPONSE_HANDLER).get();
	        if (f != null) {
	            f.abort(cause);
	            System.out.println(cause.getMessage());
	        } else {
	            logger.trace(cause.getMessage(), cause);
	        }
		}

    }
}
