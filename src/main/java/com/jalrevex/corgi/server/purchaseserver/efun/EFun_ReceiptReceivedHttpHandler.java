/*
 * Handles one EFun payment notification per request. It records the raw URI under a fresh uuid,
 * decodes the parameters, requires every name in FIELDS and checks the MD5 signature. It then
 * unpacks the remark pass-through string, stores the purchase, attaches the receipt to the raw
 * record and calls GameReconciliation.recharge. Each outcome is a JSON code sent by send with HTTP
 * 200; anything thrown along the way lands in exceptionCaught, which answers 500 instead.
 */
package com.jalrevex.corgi.server.purchaseserver.efun;

import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.purchaseserver.PurchaseData;
import com.jalrevex.corgi.server.purchaseserver.gmt.MiniReceiptInfo;
import com.jalrevex.corgi.server.purchaseserver.purchase.PurchaserFormPlatformDBManager;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EFun支付通知: /?userId=..&serverCode=..&orderId=..&money=..&stone=..&activityExtra=..&activityExtra2=..&currency=..&orderStatMonth=..&remark=pushInfo&sign=..
 * 签名为 MD5(key + userId + serverCode + orderId + money)
 */
public class EFun_ReceiptReceivedHttpHandler extends SimpleChannelUpstreamHandler
{
	private static final Logger logger = LoggerFactory.getLogger(EFun_ReceiptReceivedHttpHandler.class);

	/**
	 * currency, activityExtra and orderStatMonth are not required and reach recharge as null when
	 * absent.
	 */
	private static final String[] FIELDS = { "userId", "serverCode", "orderId", "money", "stone", "activityExtra2", "remark", "sign" };

	private static AtomicInteger sequenceSeed = new AtomicInteger();

	/**
	 * Skips 0, which the counter reaches only after wrapping past Integer.MAX_VALUE into the
	 * negatives: from -1 the next id is 1, not 0.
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
		HttpRequest request = (HttpRequest) e.getMessage();
		String uri = request.getUri();
		JSONObject object = new JSONObject();
		// '/' or '/?' is too short to carry parameters; such requests get 1038 before anything is
		// recorded.
		if (uri.length() < 3 || uri.contains("favicon.ico"))
		{
			object.accumulate("code", "1038");
			send(ctx, object);
			return;
		}

		String uuid = UUID.randomUUID().toString();
		// Stored before any check, so rejected notifications also leave a row; the same 18 is
		// passed again to addPurchaseDataCY and MiniReceiptInfo below.
		PurchaserFormPlatformDBManager.purchaseFrom_PlatformToDb(uuid, 18, uri, null, null);

		String dataListStr = EFunUtil.conversionUri(uri);
		// conversionUri yields '[a=1,b=2]'; the brackets are cut before splitting on ','.
		Context params = new Context(dataListStr.substring(1, dataListStr.length() - 1), ",", false);
		for (String field : FIELDS)
		{
			if (params.paramList.get(field) == null)
			{
				object.accumulate("message", "傳入參數為空");
				object.accumulate("code", "1000");
				send(ctx, object);
				return;
			}
		}

		String userId = params.paramList.get("userId");
		String serverCode = params.paramList.get("serverCode");
		String orderId = params.paramList.get("orderId");
		String money = params.paramList.get("money");
		// The signature is MD5(SIGN_KEY + userId + serverCode + orderId + money), compared
		// case-sensitively; the other parameters are not covered.
		if (!EFunUtil.createSign(EFunUtil.SIGN_KEY + userId + serverCode + orderId + money).equals(params.paramList.get("sign")))
		{
			object.accumulate("code", "0011");
			send(ctx, object);
			return;
		}

		// pushInfo: playerId#deviceType#areaId#channelId#channelUniqueId#serverType[#businessId[#marketChannelId]]
		String[] parts = params.paramList.get("remark").split("#");
		int playerId = Integer.parseInt(parts[0]);
		int deviceType = Integer.parseInt(parts[1]);
		int areaId = Integer.parseInt(parts[2]);
		int channelId = Integer.parseInt(parts[3]);
		String channelUniqueId = parts[4];
		int serverType = Integer.parseInt(parts[5]);
		int businessId = parts.length > 6 ? Integer.parseInt(parts[6]) : 0;
		String marketChannelId = parts.length > 7 ? parts[7] : null;

		// The same id goes into both the stored purchase and the receipt text.
		int sequenceID = getSequenceID();
		PurchaseData.addPurchaseDataCY(areaId, playerId, money, channelUniqueId, orderId, deviceType, 18, channelId, serverType, uuid, 0, businessId, marketChannelId, sequenceID, false, "", "");
		// Same arguments as the line above except the eleventh, which is 1 here and 0 there.
		MiniReceiptInfo miniReceiptInfo = new MiniReceiptInfo(areaId, playerId, money, channelUniqueId, orderId, deviceType, 18, channelId, serverType, uuid, 1, businessId, marketChannelId, sequenceID, false, "", "");
		// Attaches orderId and the receipt text to the row stored under uuid at the start.
		PurchaserFormPlatformDBManager.updatePurchaseFrom_PlatformToDb(uuid, orderId, miniReceiptInfo.toString());

		GameReconciliation.recharge(serverCode, userId, orderId, uuid, params.paramList.get("currency"), params.paramList.get("activityExtra"), params.paramList.get("stone"),
				params.paramList.get("activityExtra2"), params.paramList.get("orderStatMonth"), deviceType);

		object.accumulate("code", "0000");
		send(ctx, object);
	}

	private void send(ChannelHandlerContext ctx, JSONObject object)
	{
		// Always HTTP 200: success and failure differ only in the JSON code. The channel closes
		// once the write completes.
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.OK);
		response.setHeader(HttpHeaders.Names.CONTENT_TYPE, "text/plain; charset=UTF-8");
		response.setContent(ChannelBuffers.copiedBuffer(object.toString(), CharsetUtil.UTF_8));
		ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception
	{
		logger.error("EFun receipt error:{}", ExceptionUtils.getStackTrace(e.getCause()));
		// Writes a 500 with no body, and only while the client is still connected.
		if (e.getChannel().isConnected())
		{
			HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_0, HttpResponseStatus.INTERNAL_SERVER_ERROR);
			ctx.getChannel().write(response).addListener(ChannelFutureListener.CLOSE);
		}
	}
}
