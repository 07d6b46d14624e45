/*
 * A Netty HTTP handler for posted payment notifications, tagged with the constant 17 as account
 * type. messageReceived decodes the POST body and stores the raw body under a new random uuid
 * before any checks. It then has Cmge_ReceiptInfo parse and verify the body; on status "1" it
 * replies "success", records the purchase through PurchaseData.addPurchaseDataCY, and updates the
 * stored row with the order id and a MiniReceiptInfo summary. Every other outcome after the body
 * is stored gets the reply "failed". A static counter supplies the sequence ID shared by both
 * records of one purchase, and exceptionCaught answers errors with 400 or 500.
 */
package com.jalrevex.corgi.server.purchaseserver.cmge;

import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.corgi.server.purchaseserver.PurchaseData;
import com.jalrevex.corgi.server.purchaseserver.gmt.MiniReceiptInfo;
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

public class Cmge_ReceiptReceivedHttpHandler extends SimpleChannelUpstreamHandler {
    private static final Logger logger = LoggerFactory.getLogger(Cmge_ReceiptReceivedHttpHandler.class);

    /**
     * The counter is shared by all handler instances and threads; AtomicInteger keeps each
     * increment unique.
     */
    private static AtomicInteger sequenceSeed = new AtomicInteger();

    /**
     * Zero is skipped. After overflow the counter passes through negative values, and when it
     * reaches 0 the next increment is taken instead, giving 1.
     */
    private static int getSequenceID() {
        int seqId = sequenceSeed.incrementAndGet();
        if (seqId == 0) {
            seqId = sequenceSeed.incrementAndGet();
        }
        return seqId;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
        HttpRequest request = (HttpRequest) e.getMessage();

        String dataListStr = null;
        String uuid = null;

        String uriU = request.getUri();
        boolean hasSend = false;

        // Favicon requests return without any response being written.
        if (uriU != null && uriU.contains("favicon.ico")) {
            return;
        }

        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), request,
                CharsetUtil.UTF_8);
        List<InterfaceHttpData> dataList = decoder.getBodyHttpDatas();
        // An empty body also returns without writing a response, and nothing is stored.
        if (dataList == null || dataList.size() == 0) {
            return;
        }

        // 有推送信息时，把它入库
        // 随机生成UUID
        uuid = UUID.randomUUID().toString();
        // The list's toString form is both what gets stored and what Cmge_ReceiptInfo parses
        // below.
        dataListStr = dataList.toString();
        // The row is stored first, so the raw notification is kept even when verification fails;
        // the uuid links this row to the update further down.
        PurchaserFormPlatformDBManager.purchaseFrom_PlatformToDb(uuid, 
                17, null, dataListStr, null);

        logger.info(" PurchaseServer in the time : {}  receive the post content : {}", 
                KodLog.getDatetime(System.currentTimeMillis()), dataListStr.toString());

        Cmge_ReceiptInfo receiptInfo = new Cmge_ReceiptInfo();
        receiptInfo.getNotifiedInfo(dataListStr, uuid);
        
        // A null result or any status other than "1" ends with the "failed" reply at the bottom.
        JSONObject object = receiptInfo.ProcCmgeReceiptReceived();
        if (null != object) {
        	// if 交易成功
            if (object.getString("status").equals("1")) {         
                // receiptInfo is filled from getEncryptPushInfo before its fields are read below.
                receiptInfo.fromPushInfoString(receiptInfo.getEncryptPushInfo());
                // The reply is sent before the purchase is recorded, so failures in the later
                // steps don't change what the notifier receives.
                send(e, "success");
                hasSend = true;

                logger.debug("-----------Cmge_Receipt_is_verified_successfully----------");
                // One sequence ID is shared by the recorded purchase and its MiniReceiptInfo. Both
                // use integer division of the amount by 100; for example, 1999 becomes "19".
                int sequenceID = getSequenceID();

                // The purchase is recorded with manual 0, while the MiniReceiptInfo built next
                // uses 1; the other arguments are the same.
                logger.info("____MyCard Receive remark:" + receiptInfo.getRemark());
                // (areaId,playerId,rmb,channelUniqueId,orderId,deviceType,accountType,
                // channelId ,serverType ,uuid ,manual ,businessId ,marketChannelId)
                PurchaseData.addPurchaseDataCY(receiptInfo.getC_areaId(),
                        receiptInfo.getPlayerId(),
                        String.valueOf(receiptInfo.getAmount() / 100),
                        receiptInfo.getChannelUniqueId(),
                        receiptInfo.getOrderId(),
                        receiptInfo.getDeviceType(),
                        17,
                        receiptInfo.getC_channelId(),
                        receiptInfo.getServerType(),
                        receiptInfo.uuid,
                        0,
                        receiptInfo.getBusinessId(),
                        receiptInfo.getMarketChannelId(),
                        sequenceID,
                        false,
                        Integer.toString(receiptInfo.getPayId()),
                        receiptInfo.getRemark());

                // (areaId,playerId,rmb,channelUniqueId,orderId,deviceType,accountType,
                // channelId ,serverType ,uuid ,manual ,businessId ,marketChannelId)
                MiniReceiptInfo miniReceiptInfo = new MiniReceiptInfo(
                        receiptInfo.getC_areaId(),
                        receiptInfo.getPlayerId(),
                        String.valueOf(receiptInfo.getAmount() / 100),
                        receiptInfo.getChannelUniqueId(),
                        receiptInfo.getOrderId(),
                        receiptInfo.getDeviceType(),
                        17,
                        receiptInfo.getC_channelId(),
                        receiptInfo.getServerType(),
                        receiptInfo.uuid,
                        1,
                        receiptInfo.getBusinessId(),
                        receiptInfo.getMarketChannelId(),
                        sequenceID,
                        false,
                        Integer.toString(receiptInfo.getPayId()),
                        receiptInfo.getRemark());
                logger.info("miniReceiptInfo = {}" + miniReceiptInfo);
                try {
                    logger.debug("Cmge_ReceiptReceivedHttpHandler update uuid={}, orderId={}", uuid, receiptInfo.getOrderId());
                    // Without an order id, the stored row keeps only the raw body. Exceptions from
                    // the update are only logged, because the reply has already been sent.
                    if (null != receiptInfo.getOrderId()) {
                        PurchaserFormPlatformDBManager.updatePurchaseFrom_PlatformToDb(uuid,
                                receiptInfo.getOrderId(),
                                miniReceiptInfo.toString());
                    }
                } catch (Exception ex) {
                    logger.error("Cmge_ReceiptReceivedHttpHandler  {}",
                            ExceptionUtils.getStackTrace(ex));
                }
            } else {
            	//if 交易失败
            	logger.error("object.status={}, receiptInfo.getOrderId={}", 
            			object.getString("status"),receiptInfo.getOrderId());
            }
        } else {
        	//if 交易处理异常
        	logger.error("receiptInfo ProcCyAggregateReceiptReceived = null");
        }
        
        // hasSend is set only on the verified-success path, so every other outcome gets "failed".
        if (!hasSend) {
            send(e, "failed");
        }
    }

    /**
     * Replies with HTTP/1.0 200 and the given text as the body, with a close listener on the
     * write. The channel is then disconnected and closed at once; if it isn't writable, it is
     * closed without any reply.
     */
    private void send(MessageEvent e, String reuslt) {
        Channel ch = e.getChannel();
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
        ChannelBuffer channelBuffer = ChannelBuffers.copiedBuffer(reuslt, Charset.forName("UTF-8"));
        response.setContent(channelBuffer);
        if (ch.isWritable()) {
            ch.write(response).addListener(ChannelFutureListener.CLOSE);
        }
        ch.disconnect();
        ch.close();

    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
        logger.error("--- exceptionCaught, {}", e.toString());
        Channel ch = e.getChannel();

        Throwable cause = e.getCause();
        // An oversized frame gets 400 whatever the connection state; any other cause gets 500, but
        // only while still connected.
        if (cause instanceof TooLongFrameException) {
            sendError(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }

        cause.printStackTrace();
        if (ch.isConnected()) {
            sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * Sends a plain-text body of "Failure: " plus the status, and closes the channel once the
     * write completes.
     */
    private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status) {
        HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, status);
        response.setHeader("Content-Type", "text/plain; charset=UTF-8");
        response.setContent(ChannelBuffers.copiedBuffer(
                "Failure: " + status.toString() + "\r\n", CharsetUtil.UTF_8));
        ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
    }


}
