/*
 * Connect listener for an update-receipt request: it binds the per-order handler to the channel as
 * its attachment, then writes the stored request if the connect succeeded or closes the channel if
 * it failed.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class FutureComplete_Connect_Ex implements ChannelFutureListener {
	private HttpRequest request;
    private CyAggregate_UpdateReceiptHttpHandler httpHandler;

    public FutureComplete_Connect_Ex(HttpRequest request, CyAggregate_UpdateReceiptHttpHandler httpHandler) {
        this.request = request;
        this.httpHandler = httpHandler;
    }
    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        Channel channel = future.getChannel();
        if (channel.isConnected()) {
            channel.setAttachment(httpHandler);
            channel.write(request);
        } else {
            // Attaching on failure too lets the shared pipeline handler still route this channel's
            // events to the handler.
            channel.setAttachment(httpHandler);
            channel.close();
        }
    }
}
