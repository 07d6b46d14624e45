/*
 * Netty upstream handler that serves each inbound HTTP request as a data push or a configuration
 * fetch and always answers 200 with a JSON envelope. The URI path names the guid, data type and
 * optional send time. A configuration request also carries the sender's own listening port, which
 * registers that sender as a client to receive later configuration broadcasts. Other requests pass
 * their body to SendAndReceivedData as a request.
 */
package com.jalrevex.net.netty3.received;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.commondata.JacksonCommon;
import com.jalrevex.commondata.ServerUtils;
import com.jalrevex.net.netty3.CommunicationClientNode;
import com.jalrevex.net.netty3.SendAndReceivedData;
import com.jalrevex.net.netty3.send.RequestDataSender;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.DynamicChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpMessage;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticRevReqDataHandler extends SimpleChannelUpstreamHandler
{

	private static final Logger logger = LoggerFactory.getLogger(StaticRevReqDataHandler.class);
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        super.exceptionCaught(ctx, e);
    }
    
    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception{
    	boolean isConfigReq = false;
        String resType = null;
        String sendTime = null;
        String callback = null;
        String guid = null;
        
        if (e.getMessage() instanceof HttpRequest) {
        	HttpRequest request = (HttpRequest) e.getMessage();
        	// The path has the form guid/type/time that getMsgType builds, e.g. /g1/account/123
        	// gives guid g1, type account and time 123.
        	callback = request.getUri().substring(1);
        	
        	// %2F is the percent-encoded slash, so encoded paths split the same way.
        	String[] typeAndKey = callback.split("/|%2F");
        	// With fewer than two segments the request gets no response at all.
        	if(typeAndKey.length < 2)
        		return;
        	guid = typeAndKey[0];
        	resType = typeAndKey[1];
        	if(typeAndKey.length >= 3 )sendTime = typeAndKey[2];
            if(resType.equals(BaseData.DataType.CONFIG.getName())) isConfigReq = true;   
        }
        // HttpRequest is itself an HttpMessage, so a parsed request runs both blocks in turn.
        if (e.getMessage() instanceof HttpMessage) {
        	HttpMessage message = (HttpMessage)e.getMessage();
        	
            ChannelBuffer buffer = message.getContent();
            if(isConfigReq){
            	// For configuration, the reply message is the stored configuration for this guid
            	// and the type becomes CONFIGDATA.
            	callback = getPropertiesData(guid);
            	resType = BaseData.DataType.CONFIGDATA.getName();
            	int port = 0;
            	//read game server port
            	String portMsg = buffer.toString(Charset.forName("UTF-8"));
            	String port_temp = ServerUtils.procRev(portMsg);
            	logger.info("-------------->>>>"+port_temp);
            	if(port_temp == null){
            		logger.error("get gameServer's port is null");
            	}
            	else{
            		port = Integer.parseInt(port_temp);
            	}
            	// Port 0 means no usable port was sent, so no client node is registered.
            	if(port != 0){
                	InetSocketAddress address = (InetSocketAddress) ctx.getChannel().getRemoteAddress();
                	// The client node pairs the caller's remote IP with the port it reported, over
                	// plain http.
                	CommunicationClientNode node = new CommunicationClientNode(address.getHostString(),port,false);
                	RequestDataSender.getInstance().addOwnClientAddress(node);
            	}
            }else{
            	// For data pushes, callback still holds the raw URI path without its leading
            	// slash, and it is echoed back as the message.
            	handlRecievedData(buffer,resType,sendTime,guid);
            }

            callback = ChangeMessageToJson(callback, guid, resType);
        	sendResponse(ctx,callback);
        }

    }

    private String getPropertiesData(String guid){
    	String revMsg = SendAndReceivedData.getInstance().getSendConfigMsg(guid);
    	return revMsg;
    }
    
    /**
     * The envelope keys eventType, guid and message are the ones SendAndReceivedData reads from
     * responses.
     */
    private String ChangeMessageToJson(String callback,String guid,String resultType){
    	HashMap<String,String> object = new HashMap<String, String>();
    	object.put("eventType",resultType);
    	object.put("guid", guid);
    	object.put("message", callback);
    	String data = JacksonCommon.getInstance().writeObjectJson(object);
    	return data;
    }
    
    private void handlRecievedData(ChannelBuffer content,String resType,String sendTime,String gameGuid){
    	SendAndReceivedData.getInstance().handlRecievedData("request", content.toString(Charset.forName("UTF-8")),resType,sendTime,gameGuid);
    }

    public void sendResponse(ChannelHandlerContext ctx,String callback)throws Exception{
        HttpResponse response = setResponseHeader(callback);
        ctx.getChannel().write(response);
    }
    
    private HttpResponse setResponseHeader (String callback) throws Exception {
    	HttpResponse response = new DefaultHttpResponse( HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        ChannelBuffer buffer = new DynamicChannelBuffer(2048);
        buffer.writeBytes(callback.getBytes("UTF-8"));
        response.setContent(buffer);
        response.headers().set("Content-Type", "text/plain" );
        // Content-Length comes from writerIndex, the number of UTF-8 bytes written, not the
        // character count, e.g. three characters with one two-byte character give 4.
        response.headers().set("Content-Length" , response.getContent().writerIndex());
        return response;
    }
}
