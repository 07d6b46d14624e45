/*
 * Acts as the one handler installed in every update-receipt pipeline, forwarding each inbound
 * message and exception to the per-order handler stored as the channel attachment. Events that
 * arrive while no attachment is set are dropped.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Shared pipeline handler that forwards events to the handler attached to the channel
public class CyAggregate_UpdateReceiptHttpHandlerPipeline extends CyAggregate_UpdateReceiptHttpHandler 
{
	private static final Logger logger = LoggerFactory.getLogger(CyAggregate_UpdateReceiptHttpHandlerPipeline.class);
    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)  
    {
        CyAggregate_UpdateReceiptHttpHandler httpClient = (CyAggregate_UpdateReceiptHttpHandler)ctx.getChannel().getAttachment();
        if (httpClient != null) 
        {
            try {
                httpClient.messageReceived(ctx, e);
            } catch (Exception e1) {
                // Errors from the per-order handler are printed to standard error and not passed
                // up the pipeline.
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        CyAggregate_UpdateReceiptHttpHandler httpClient = (CyAggregate_UpdateReceiptHttpHandler)ctx.getChannel().getAttachment();
        if (httpClient != null) {
            // Unlike messageReceived, anything thrown here propagates to Netty.
            httpClient.exceptionCaught(ctx, e);
        }    }


}
