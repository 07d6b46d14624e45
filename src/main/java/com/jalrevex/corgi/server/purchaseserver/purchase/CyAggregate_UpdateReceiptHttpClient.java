/*
 * Sends one order-update request to the aggregate billing service and returns the connecting
 * channel without waiting for a reply. sendRequest picks host and path from the billing mode,
 * signs the order payload with the channel's app key and secret key, and builds a POST whose data
 * travels in the query string while the body stays empty. The connect is asynchronous: a new
 * CyAggregate_UpdateReceiptHttpHandler for each order goes to FutureComplete_Connect_Ex, which
 * attaches it to the channel and writes the request, and the shared pipeline handler then routes
 * responses to that attachment.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import com.jalrevex.corgi.gameconfiguration.ChannelSdk;
import com.jalrevex.corgi.server.ThirdPlatformSDKHelper;
import com.jalrevex.corgi.server.authserver.HttpClientPipelineFactory;
import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfig;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.QueryStringEncoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CyAggregate_UpdateReceiptHttpClient {
	private static final Logger logger = LoggerFactory.getLogger(CyAggregate_UpdateReceiptHttpClient.class);
	private static String sign = "";
    private static boolean ssl = false;
    
    /**
     * One bootstrap and pipeline factory serve every request; ssl is read once, when the class
     * loads.
     */
    private static ClientBootstrap bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
            Executors.newCachedThreadPool(),
            Executors.newCachedThreadPool()));
    static
    {
        // A single CyAggregate_UpdateReceiptHttpHandlerPipeline instance is shared by every
        // channel; it looks up the per-order handler from each channel's attachment.
        bootstrap.setPipelineFactory(new HttpClientPipelineFactory(ssl, new CyAggregate_UpdateReceiptHttpHandlerPipeline()));
    }
    public Channel sendRequest(String channelId,String orderId)
    {
    	// Billing mode selects both the URL path and the host, and that host is reused for the
    	// Host header and the TCP connect.
    	boolean billingMode = PurchaseServerConfig.getInstance().isBillingMode();
        String SessionID_http_prefix = CyAggregateUtil.getSessionID_http_prefix(billingMode);
    	String host = CyAggregateUtil.getSessionID_httpHost(billingMode);

        HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.POST, SessionID_http_prefix);
    	String dataString = "{\"orders\":[{\"orderedId\":\"" + orderId + "\"}]}";
    	// The signed string joins opcode, JSON payload, app key, secret key, tag and channelId
    	// with no separators; Integer.valueOf throws NumberFormatException for a non-numeric
    	// channelId before anything is sent.
    	String param =  ChannelSdk.CYCYAGGREGATE_RECEIPTUPDATE_OPCODE + dataString+
                ThirdPlatformSDKHelper.getAppKeyByChannelId(Integer.valueOf(channelId)) + 
                ThirdPlatformSDKHelper.getSecretKeyByChannelId(Integer.valueOf(channelId)) + ChannelSdk.CYCYAGGREGATE_Tag+channelId;
    	
    	String sign = "";
    	try
    	{
    	    sign =  GenerateSign.createSign(param);
    	}
    	catch(Exception e) {

            // If signing fails, sign stays empty and the request is still sent with an empty sign
            // header.
            logger.error("MD5 Encrypt  error : {}", ExceptionUtils.getStackTrace(e));
        }
    	    
        	// Empty UTF-8 buffer, so Content-Length is 0.
        	ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer("", Charset.forName("UTF-8"));
            QueryStringEncoder encoder = new QueryStringEncoder(SessionID_http_prefix);
            encoder.addParam("data", dataString);
            request.setUri(encoder.toString());
            request.setHeader("Host", host);
            request.setHeader("Connection", "close");
            request.setHeader("Accept-Encoding", "gzip");
            request.setHeader("Content-Length", Integer.toString(channelBuffer.readableBytes()));
            request.setHeader("appkey", ThirdPlatformSDKHelper.getAppKeyByChannelId(Integer.valueOf(channelId)));
            request.setHeader("sign", sign);
            request.setHeader("tag", ChannelSdk.CYCYAGGREGATE_Tag);
            request.setHeader("opcode", ChannelSdk.CYCYAGGREGATE_RECEIPTUPDATE_OPCODE);
            request.setHeader("channelId", channelId);
            request.setHeader("orders", orderId);
            
    		request.setContent(channelBuffer);
    		logger.debug("Send update receipt:" + orderId);

    		ChannelFuture future = bootstrap.connect(new InetSocketAddress(host, PurchaseServerConfig.getInstance().getCyBillingPort()));
    		CyAggregate_UpdateReceiptHttpHandler httpHandler = new CyAggregate_UpdateReceiptHttpHandler(orderId);
    		httpHandler.initHttpChannel(future.getChannel());
    		// The method returns at once; the request is written only when this listener sees the
    		// connect complete.
    		future.addListener(new FutureComplete_Connect_Ex(request, httpHandler));
    		return future.getChannel();
    }
}
