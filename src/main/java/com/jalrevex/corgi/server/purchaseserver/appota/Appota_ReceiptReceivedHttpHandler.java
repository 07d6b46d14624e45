/*
 * Netty upstream handler for Appota payment notifications. It gathers the parameters from a POST
 * form body or the GET query string and stores the raw text under a new UUID. It then passes that
 * text through Appota_ReceiptInfo for the MD5 check. On a match it replies "success", converts the
 * amount, queues the purchase through PurchaseData and records a summary against the stored row. A
 * failed check replies "failed", and each reply closes the connection.
 */
package com.jalrevex.corgi.server.purchaseserver.appota;

import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.corgi.server.purchaseserver.PurchaseData;
import com.jalrevex.corgi.server.purchaseserver.gmt.MiniReceiptInfo;
import com.jalrevex.corgi.server.purchaseserver.purchase.PurchaserFormPlatformDBManager;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import org.jboss.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import org.jboss.netty.handler.codec.http.multipart.InterfaceHttpData;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 购买请求处理
 */
public class Appota_ReceiptReceivedHttpHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(Appota_ReceiptReceivedHttpHandler.class);

    /**
     * Shared by all handler instances, so sequence IDs stay distinct across connections until the
     * counter wraps.
     */
    private static AtomicInteger 	sequenceSeed = new AtomicInteger();
    
    /**
     * Never returns 0: once the counter wraps past Integer.MAX_VALUE and climbs back through
     * negatives, a 0 is skipped by incrementing once more.
     */
    private static int getSequenceID()
    {
        int seqId = sequenceSeed.incrementAndGet();
        if (seqId == 0)
            seqId = sequenceSeed.incrementAndGet();
        return seqId;
    }
    
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
	{
	    HttpRequest request = (HttpRequest)e.getMessage();
	    String uriU = request.getUri();
	    boolean hasSend = false;
	    // Favicon requests get no response and are not recorded.
	    if (uriU != null && uriU.contains("favicon.ico"))
	    {
	    	return;
	    }

	    JSONObject result = new JSONObject();
	    logger.info("URI:={}", uriU); 
	    String dataListStr = null;
	    if (request.getMethod().equals(HttpMethod.POST))
	    {
	    	logger.info("post");
	    	List<InterfaceHttpData>	dataList = null;
	    	// Decodes the body as UTF-8 form data; an empty body gets {"code":"1000"} and nothing
	    	// is stored.
	    	HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request, CharsetUtil.UTF_8);
		    dataList = decoder.getBodyHttpDatas();
	        if (dataList == null || dataList.size() == 0)
	        {
	        	result.put("code", "1000");
	            send(e, result.toString());
	            return;
	        }
	        // List.toString wraps the items in brackets joined by ", ", the shape conversionUri
	        // builds for GET.
	        dataListStr = dataList.toString();
	    } 
	    else
	    {
	    	// Any method other than POST is read from the query string.
	    	dataListStr = AppotaUtil.conversionUri(uriU);
	    }
	    
	    String uuid = UUID.randomUUID().toString();
	    // The raw text is stored under platform ID 19 before any check, so rejected notifications
	    // are recorded too; the same uuid keys the update below.
	    PurchaserFormPlatformDBManager.purchaseFrom_PlatformToDb(uuid, 	   // UUID.
				 19,                                                  // PlatformID
				 null,
				 dataListStr, 	                                        // content text http request info.
				 null);  
	    
	    logger.info(" PurchaseServer in the time : {}  receive the post content : {}",
	    		KodLog.getDatetime(System.currentTimeMillis()),
	    		dataListStr.toString());
	    
	    Appota_ReceiptInfo receiptInfo = new Appota_ReceiptInfo();
        receiptInfo.getNotifiedInfo(dataListStr, uuid);
	    JSONObject object = receiptInfo.ProcAppotaReceiptReceived();
	    if (object != null)
	    {
	    	// "1" only when the MD5 check in Appota_ReceiptInfo.proc matched.
	    	if (object.getString("status").equals("1"))
	    	{
			    // Runs before the reply, so a malformed state string throws out of this method to
			    // exceptionCaught and the sender gets an error instead of "success".
			    receiptInfo.fromPushInfoString(receiptInfo.getRemark());
	    		// "success" goes out before the purchase is queued; hasSend stops the "failed"
	    		// reply below from following it.
	    		send(e, "success");
	    		hasSend = true;
	    		logger.debug("-----------Appota_Receipt_is_verified_successfully----------");
	    		int sequenceID = Appota_ReceiptReceivedHttpHandler.getSequenceID();;
				// VND is multiplied by 100 and divided by 21000 to five places, half-even, so
				// 210000 gives 1000.00000. USD is multiplied by 100, so 4.99 gives 499.00. Other
				// currencies pass through unchanged, and a missing currency throws here.
				if(receiptInfo.getCurrency().equalsIgnoreCase("VND"))
				{
					BigDecimal bd1 = new BigDecimal(receiptInfo.getAmount());
					BigDecimal bd2 = bd1.multiply(new BigDecimal("100")).divide(new BigDecimal(21000), 5, BigDecimal.ROUND_HALF_EVEN);
					receiptInfo.setAmount(bd2.toString()); 
				}
				else if(receiptInfo.getCurrency().equalsIgnoreCase("USD"))
				{
					BigDecimal bd1 = new BigDecimal(receiptInfo.getAmount());
					BigDecimal bd2 = bd1.multiply(new BigDecimal("100"));
					receiptInfo.setAmount(bd2.toString());
				}
	    		// Queued with the same values as miniReceiptInfo below except one argument, 0 here
	    		// and 1 there. Both share sequenceID and the uuid set by getNotifiedInfo.
	    		PurchaseData.addPurchaseDataCY(receiptInfo.getC_areaId(),
						receiptInfo.getPlayerId(),
						String.valueOf(receiptInfo.getAmount()),
						receiptInfo.getChannelUniqueId(),
						receiptInfo.getOrderId(),
						(int)receiptInfo.getDeviceType(),
						19,
						receiptInfo.getC_channelId(), 
						receiptInfo.getServerType(),
						receiptInfo.uuid,
						0,
						receiptInfo.getBusinessId(),
						receiptInfo.getMarketChannelId(),sequenceID,false,"","");
	    		MiniReceiptInfo miniReceiptInfo = new MiniReceiptInfo(
	    				receiptInfo.getC_areaId(),
	    				receiptInfo.getPlayerId(),
	    				String.valueOf(receiptInfo.getAmount()),
						receiptInfo.getChannelUniqueId(),
						receiptInfo.getOrderId(),
	    				(int)receiptInfo.getDeviceType(),
	    				19,
	    				receiptInfo.getC_channelId(), 
	    				receiptInfo.getServerType(),
	    				receiptInfo.uuid,
	    				1,
	    				receiptInfo.getBusinessId(),
	    				receiptInfo.getMarketChannelId(),sequenceID,false,"","");
				logger.info("miniReceiptInfo = {}", miniReceiptInfo);
	    		try
		    	{
	    			logger.debug("Appota_ReceiptReceivedHttpHandler update uuid={}, orderId={}", uuid, receiptInfo.getOrderId());
	    			// The stored row gets the order id and this summary only when an order id
	    			// arrived; failures are only logged because the reply has already gone.
	    			if (null != receiptInfo.getOrderId())
		    		{
		    			PurchaserFormPlatformDBManager.updatePurchaseFrom_PlatformToDb(uuid, receiptInfo.getOrderId(), miniReceiptInfo.toString());
		    		}
		    	}
				catch(Exception ex)
		    	{
		    		logger.error("Appota_ReceiptReceivedHttpHandler  {}", ExceptionUtils.getStackTrace(ex));
		    	}
	    	}
	    	else
	    	{
	    		logger.error("object.status={}, receiptInfo.getOrderId={}", object.getString("status"), receiptInfo.getOrderId());
	    	}
	    }
	    else
	    {	
	    	logger.error("receiptInfo ProcAppota_ReceiptReceived = null");
	    }
	    // Reached by a failed hash check or a null result; the success branch has already set
	    // hasSend.
	    if (!hasSend)
	    {
	    	send(e, "failed");
	    }
	    
	}
	
	/**
	 * Replies HTTP/1.0 200 with the text as a UTF-8 body. The write is skipped if the channel is
	 * not writable, and the channel is closed either way.
	 */
	private void send(MessageEvent e, String reuslt) {
        Channel ch = e.getChannel();
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
        ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer(reuslt, Charset.forName("UTF-8"));
        response.setContent(channelBuffer);
        if (ch.isWritable())
        {
        	ch.write(response).addListener(ChannelFutureListener.CLOSE);
        }
        ch.disconnect();
        ch.close();
	}
	
	/**
	 * Oversized frames get 400 Bad Request. Other errors, including those thrown from
	 * messageReceived, get 500 if the connection is still open.
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
	        logger.error( "--- exceptionCaught, {}", e.toString() );
	        
	        Channel ch = e.getChannel();
	        Throwable cause = e.getCause();
	        if( cause instanceof TooLongFrameException )
	        {
	            sendError( ctx, HttpResponseStatus.BAD_REQUEST );
	            return;
	        }
	        cause.printStackTrace();
	        if( ch.isConnected() )
	        {
	            sendError( ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR );
	        }
    }
	
	/**
	 * The body reads "Failure: " plus the status, e.g. "Failure: 400 Bad Request", and the channel
	 * closes once the write completes.
	 */
	private void sendError( ChannelHandlerContext ctx, HttpResponseStatus status )
	{
	        HttpResponse response = new DefaultHttpResponse( HttpVersion.HTTP_1_0, status );
	        response.setHeader( "Content-Type", "text/plain; charset=UTF-8" );
	        response.setContent( ChannelBuffers.copiedBuffer( "Failure: " + status.toString() + "\r\n", CharsetUtil.UTF_8 ) );	        
	        ctx.getChannel().write( response ).addListener( ChannelFutureListener.CLOSE );
	}
}
