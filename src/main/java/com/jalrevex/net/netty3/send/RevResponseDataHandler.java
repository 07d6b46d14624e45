/*
 * Netty client-side upstream handler that turns each HTTP reply into a call to SendAndReceivedData
 * as a response. Replies with a status other than 200 OK, or with an empty body, are dropped
 * before any parsing. The body is decoded as UTF-8, and only configuration envelopes in it change
 * state downstream.
 */
package com.jalrevex.net.netty3.send;

import com.jalrevex.net.netty3.SendAndReceivedData;

import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;

public class RevResponseDataHandler extends SimpleChannelUpstreamHandler{
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
    	super.exceptionCaught(ctx, e);
    }
    
    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception{
        // The cast assumes the pipeline delivers whole decoded responses, not chunks.
        HttpResponse response = (HttpResponse)e.getMessage();
        if (!response.getStatus().equals(HttpResponseStatus.OK)) {
            return;
        }
        ChannelBuffer content = response.getContent();
        if (!content.readable()){
            System.out.println("not readable Status");
            return;
        }
        handlRecievedData(content);
    }
    
    private void handlRecievedData(ChannelBuffer content){
    	
    	String revMsg = content.toString(Charset.forName("UTF-8"));

    	// Type, time and guid are null for responses, because the envelope itself carries the
    	// event type.
    	SendAndReceivedData.getInstance().handlRecievedData("response", revMsg,null,null,null);
    }
}
