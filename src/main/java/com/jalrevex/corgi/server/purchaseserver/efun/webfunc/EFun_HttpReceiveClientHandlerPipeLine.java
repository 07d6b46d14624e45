/*
 * Serves as the single pipeline handler for all outgoing client connections. It forwards each
 * event to the per-request EFun_HttpReceiveClientHandler that was stored as the channel's
 * attachment. This lets one static pipeline factory serve many concurrent forwarded requests, each
 * answered to its own waiter.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EFun_HttpReceiveClientHandlerPipeLine extends EFun_HttpReceiveClientHandler
{
    private static Logger logger = LoggerFactory.getLogger(EFun_HttpReceiveClientHandlerPipeLine.class);

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
    {
        EFun_HttpReceiveClientHandler handler = (EFun_HttpReceiveClientHandler) ctx.getChannel().getAttachment();
        // The attachment is set only by the connect listener, so an event arriving on a channel
        // with no attachment is dropped.
        if (handler != null)
        {
            try
            {
                handler.messageReceived(ctx, e);
            }
            catch(Exception e2)
            {
                // Exceptions thrown by the delegate are logged and swallowed here, so they never
                // reach exceptionCaught.
                logger.error(ExceptionUtils.getStackTrace(e2));
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
    {
        EFun_HttpReceiveClientHandler handler = (EFun_HttpReceiveClientHandler) ctx.getChannel().getAttachment();
        if (handler != null)
        {
            handler.exceptionCaught(ctx, e);
        }
    }
}
