/*
 * Works like the plain connect listener, but it also attaches a session-check HTTP handler to the
 * channel. When the connect attempt finishes, the request is written if the channel connected, and
 * the channel is closed if it did not.
 */
package com.jalrevex.corgi.server.common;

import com.jalrevex.corgi.server.authserver.cyaggregate.AbstractCyAggregate_CheckSessionId_HttpHandler;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.handler.codec.http.HttpRequest;

public class FutureComplete_Connect_Ex implements ChannelFutureListener 
{
	private HttpRequest request = null;
	private AbstractCyAggregate_CheckSessionId_HttpHandler httpHandler = null;
	
	public FutureComplete_Connect_Ex(HttpRequest req, AbstractCyAggregate_CheckSessionId_HttpHandler handler)
	{
		request = req;
		httpHandler = handler;
	}
	
	@Override
	public void operationComplete(ChannelFuture future) throws Exception 
	{
		Channel channel = future.getChannel();
		
		if(channel.isConnected()) 
		{
			channel.setAttachment(httpHandler);
			channel.write(request);
		}
		else
		{
			// The handler is attached on failure as well, so it can be reached from the channel on
			// both outcomes.
			channel.setAttachment(httpHandler);
			channel.close();
		}
	}
}
