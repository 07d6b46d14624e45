/*
 * Receives purchase receipt notifications over HTTP and turns them into purchase records. A URI
 * containing cmd_addtional_order is a manual reissue: its uuid comes from the query string and its
 * stored notification text is reloaded from the database. Any other request is a form POST, whose
 * body fields are stored under a fresh random uuid. Both paths then parse the text with
 * CyAggregate_ReceiptInfo. On status "1" they record the purchase through PurchaseData and attach
 * the order id and a summary to the stored row. Every path that reaches parsing replies with the
 * result JSON and closes the channel.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.purchaseserver.gmt.MiniReceiptInfo;
import com.jalrevex.corgi.server.purchaseserver.purchase.CmdAddtionalOrder;
import com.jalrevex.corgi.server.purchaseserver.purchase.CyAggregate_ReceiptInfo;
import com.jalrevex.corgi.server.purchaseserver.purchase.PurchaserFormPlatformDBManager;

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

public class CyAggregate_ReceiptReceivedHttpHandler extends SimpleChannelUpstreamHandler
{
    private static final Logger logger = LoggerFactory.getLogger(CyAggregate_ReceiptReceivedHttpHandler.class);
    /**
     * Static, so one counter is shared by every handler instance. It supplies the sequence numbers
     * passed to PurchaseData.
     */
    private static AtomicInteger sequenceSeed = new AtomicInteger();

    /**
     * 0 is never returned. When the counter wraps from -1 to 0, that value is skipped and 1 is
     * returned. After passing Integer.MAX_VALUE the counter continues through negative values,
     * which are returned as they are.
     */
    private static int getSequenceID()
    {
        int seqId = sequenceSeed.incrementAndGet();
        if (seqId == 0)
        {
            seqId = sequenceSeed.incrementAndGet();
        }
        return seqId;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception
    {
        HttpRequest request = (HttpRequest)e.getMessage();
        String uriU = request.getUri();

        String uuid = null;
        // Favicon requests get no reply.
        if (uriU != null && uriU.contains("favicon.ico"))
        {
            return;
        }

        String dataListStr = null;
        boolean  isGMTools = false ;

        if (uriU != null && uriU.contains("cmd_addtional_order"))
        {
            isGMTools = true ;
            try {
                CmdAddtionalOrder cmdAddtionOrder = new CmdAddtionalOrder();
                // The query string is passed with its leading "?". If the URI has no "?",
                // lastIndexOf gives -1 and substring throws, which lands in the catch below.
                uuid = cmdAddtionOrder.getUuid(uriU.substring(uriU.lastIndexOf("?")));
                dataListStr  = PurchaserFormPlatformDBManager.selectPurchaseFrom_PlatformToDb(uuid);
                logger.error("isGMTools={}, PurchaseServer URI : {}, uuid = {}",  isGMTools , dataListStr, uuid);
            }
            catch (Exception sse){
                // Any failure leaves dataListStr null. That case is answered below with the "query
                // result is null" message.
                dataListStr = null ;
                logger.error("isGMTools={}, PurchaseServer URI : {}, Exerror= ",  isGMTools ,dataListStr, ExceptionUtils.getStackTrace(sse));
            }
        }

        if( isGMTools == false ) {
            // Body decoding runs only for non-reissue requests. An absent or empty body returns
            // without a reply.
            HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request, CharsetUtil.UTF_8);
            List<InterfaceHttpData> dataList = decoder.getBodyHttpDatas();
            if (dataList == null || dataList.size() == 0) {
                return;
            }
            // The raw form fields are saved under the new uuid before any parsing. The
            // notification is therefore kept even if later steps fail.
            uuid = UUID.randomUUID().toString();
            dataListStr = dataList.toString();
            // 记录购买订单日志
            PurchaserFormPlatformDBManager.purchaseFrom_PlatformToDb(uuid, 16, null, dataListStr, null);
            logger.error("isGMTools={}, PurchaseServer URI : {}", isGMTools, dataList.toString());
        }
        if (null == dataListStr) {
            send(e, "query result is null ! please check the data! ");
            return;
        }
        CyAggregate_ReceiptInfo receiptInfo = new CyAggregate_ReceiptInfo();
        // getNotifiedInfo loads the raw text and uuid. ProcCyAggregateReceiptReceived then returns
        // the reply JSON, or null.
        receiptInfo.getNotifiedInfo(dataListStr, uuid);
        JSONObject object = receiptInfo.ProcCyAggregateReceiptReceived();
        if (object != null) {
            // Only status "1" is recorded. getString throws if the reply has no status key.
            if( object.getString("status").equals("1")){
                // These two calls fill the order fields that every getter below reads, so they
                // must run before any getter.
                receiptInfo.fromPushInfoString(receiptInfo.getDecryptPushInfo());
                receiptInfo.fromReceiptJSONObject(receiptInfo.getDecryptReceipt());

                // 保存CyAggregate_ReceiptInfo原始订单
                if (isGMTools == false) {
                    try {
                        logger.error("CyAggregate_ReceiptReceivedHttpHandler update uuid={}, orderId={}", uuid, receiptInfo.getOrderId());
                        if (null != receiptInfo.getOrderId())
                            PurchaserFormPlatformDBManager.updatePurchaseFrom_PlatformToDb(uuid, receiptInfo.getOrderId());
                    } catch (Exception ex) {
                        logger.error("CyAggregate_ReceiptReceivedHttpHandler  {}", ExceptionUtils.getStackTrace(ex));
                    }
                }

                int sequenceID = getSequenceID();
                // manul is 1 for reissues and 0 for POST notifications. The same sequence number
                // goes to both the PurchaseData entry and the summary.
                int manul = isGMTools == true ? 1 : 0;
                PurchaseData.addPurchaseDataCY(receiptInfo.getC_areaId(), receiptInfo.getPlayerId(), receiptInfo.getGoodsPrice(), receiptInfo.getChannelUniqueId(), receiptInfo.getOrderId(), receiptInfo.getDeviceType(), 16, receiptInfo.getC_channelId(), receiptInfo.getServerType(), receiptInfo.uuid, manul, receiptInfo.getBusinessId(), receiptInfo.getMarketChannelId(), sequenceID, true, "" , "");

                // Carries the same values as the PurchaseData call, except that manual is passed
                // as 0 here on both paths. Its toString is what gets saved with the order id.
                MiniReceiptInfo miniReceiptInfo = new MiniReceiptInfo(receiptInfo.getC_areaId(), receiptInfo.getPlayerId(), receiptInfo.getGoodsPrice(), receiptInfo.getChannelUniqueId(), receiptInfo.getOrderId(), receiptInfo.getDeviceType(), 16, receiptInfo.getC_channelId(), receiptInfo.getServerType(), receiptInfo.uuid, 0, receiptInfo.getBusinessId(), receiptInfo.getMarketChannelId(), sequenceID, true, "" , "");
                logger.info("miniReceiptInfo = {}", miniReceiptInfo);

                try {
                    logger.debug("CyAggregate_ReceiptReceivedHttpHandler update uuid={}, orderId={}", uuid, receiptInfo.getOrderId());
                    // Runs on both paths. A null order id skips the update.
                    if (null != receiptInfo.getOrderId())
                        PurchaserFormPlatformDBManager.updatePurchaseFrom_PlatformToDb(uuid, receiptInfo.getOrderId(), miniReceiptInfo.toString());
                } catch (Exception ex) {
                    logger.error("CyAggregate_ReceiptReceivedHttpHandler  {}", ExceptionUtils.getStackTrace(ex));
                }
            }
            else{
                logger.error("object.status={}, receiptInfo.getOrderId={}", object.getString("status"), receiptInfo.getOrderId() );
            }
        }
        else
        {
            logger.error("receiptInfo ProcCyAggregateReceiptReceived = null");
        }
        // Replies with the result JSON whatever its status. The body is empty when processing
        // returned null.
        send(e, object != null ? object.toString() : "");
    }

    /**
     * Queues a 200 response with a CLOSE listener when the channel is writable. It then
     * disconnects and closes the channel in every case.
     */
    private void send(MessageEvent e, String reuslt) {
        Channel ch = e.getChannel();

        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
        ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer(reuslt, Charset.forName("UTF-8"));
        response.setContent(channelBuffer);

        // Write the response.
        if (ch.isWritable())
            ch.write(response).addListener(ChannelFutureListener.CLOSE);

        ch.disconnect();
        ch.close();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
    {
        // Oversized frames get 400. Other causes print their stack trace and get 500 only while
        // the channel is still connected.
        logger.error("--- exceptionCaught, {}",e.toString());
        Channel ch = e.getChannel();
        Throwable cause = e.getCause();
        if (cause instanceof TooLongFrameException)
        {
            sendError(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }

        cause.printStackTrace();
        if (ch.isConnected())
        {
            sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Writes a plain-text "Failure: <status>" body and closes the connection after the write.
     */
    private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status)
    {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, status);
        response.setHeader("Content-Type", "text/plain; charset=UTF-8");
        response.setContent(ChannelBuffers.copiedBuffer("Failure: " + status.toString() + "\r\n", CharsetUtil.UTF_8));
        ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
    }
}
