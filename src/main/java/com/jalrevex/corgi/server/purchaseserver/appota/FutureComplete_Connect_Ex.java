/*
 * Finishes an outgoing connection attempt for Appota_ConfirmReceiptHttpHandler: once connected, it
 * writes the stored request on the new channel.
 */
package com.jalrevex.corgi.server.purchaseserver.appota;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpRequest;

/**
 * Holds the request and handler until the connect future completes.
 */
public class FutureComplete_Connect_Ex implements ChannelFutureListener
{
	private Appota_ConfirmReceiptHttpHandler httpHandler;
	private HttpRequest request;
	public FutureComplete_Connect_Ex(HttpRequest request, Appota_ConfirmReceiptHttpHandler httpHandler)
	{
		this.request = request;
		this.httpHandler = httpHandler;
	}

	@Override
	public void operationComplete(ChannelFuture future) throws Exception
	{
		Channel channel = future.getChannel();
		if( channel.isConnected())
        {
			channel.setAttachment(httpHandler);
			channel.write(request);
        }
		else
		{
	        //Connection failed
			channel.setAttachment(httpHandler);
			// The handler is attached in both branches, so the closing channel still carries it.
			channel.close();
		}
		
	}
	
}
