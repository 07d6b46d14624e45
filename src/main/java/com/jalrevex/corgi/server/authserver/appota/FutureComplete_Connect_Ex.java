/*
 * Finishes the connect step of the Appota token check. Once the connect completes, it puts the
 * login handler on the channel and writes the prepared HTTP request if the channel is connected,
 * or closes the channel if it is not.
 */
package com.jalrevex.corgi.server.authserver.appota;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class FutureComplete_Connect_Ex implements ChannelFutureListener
{
    private HttpRequest request;
    private CA_LoginReqHandler_Appota_HttpHandler httpHandler;
    
    public FutureComplete_Connect_Ex(HttpRequest request, CA_LoginReqHandler_Appota_HttpHandler httpHandler)
    {
        this.request = request;
        this.httpHandler = httpHandler;
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception
    {
        Channel channel = future.getChannel();
        if (channel.isConnected())
        {
        	channel.setAttachment(httpHandler);
            channel.write(request);
        }
        else
        {
        	// The handler is attached here too, so a close event from the failed connect still
        	// finds it on the channel.
        	channel.setAttachment(httpHandler);
        	channel.close();
        }
    }
}
