/*
 * Listener for an outbound Netty connect attempt. When the attempt finishes, it writes the stored
 * HTTP request if the channel connected, and closes the channel otherwise.
 */
package com.jalrevex.corgi.server.common;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class FutureComplete_Connect implements ChannelFutureListener 
{
	private HttpRequest request = null;
	
	public FutureComplete_Connect(HttpRequest req)
	{
		request = req;
	}
	
	@Override
	public void operationComplete(ChannelFuture future) throws Exception 
	{
		Channel channel = future.getChannel();
		
		if(channel.isConnected()) 
		{
			channel.write(request);
		}
		else
		{
			channel.close();
		}
	}
}
