/*
 * Parses one Cmge payment notification and checks its signature. getNotifiedInfo must run first:
 * it keeps the parsed Context and the order fields, including sign, and ProcCmgeReceiptReceived
 * then hands that Context to proc. proc hashes every other parameter, sorted by name, with
 * CLIENT_SECRET appended, and reports status 1 on a match and 0 otherwise. fromPushInfoString
 * separately unpacks the '#'-joined pass-through string into the player and channel fields.
 */
package com.jalrevex.corgi.server.purchaseserver.cmge;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.common.MD5Util;
import com.jalrevex.corgi.server.purchaseserver.PurchaseEntry;
import com.jalrevex.corgi.server.purchaseserver.purchase.CyAggregateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cmge支付通知：签名为除sign外所有参数按名字排序拼成的串加上密钥后的MD5
 */
public class Cmge_ReceiptInfo extends CmdProc
{
	private static final Logger logger = LoggerFactory.getLogger(Cmge_ReceiptInfo.class);

	/**
	 * Appended after the sorted parameter string, so the hash only matches when both sides use the
	 * same secret.
	 */
	public static final String CLIENT_SECRET = "YOUR_CMGE_CLIENT_SECRET";

	private String orderId;             // 游戏订单编号
	private int amount;                 // 充值金额(分)
	private int payId;                  // 充值档位
	private String remark;              // 原渠道标识
	private String sign;                // 签名
	private String encryptPushInfo;     // 透传参数

	private int playerId;
	private int deviceType;
	private int c_areaId;
	private int c_channelId;
	private String channelUniqueId;
	private int serverType;
	private int businessId;
	private String marketChannelId;

	private Context ctx;

	public void getNotifiedInfo(String uri, String uid)
	{
		setUuid(uid);
		try
		{
			// Drops the first and last characters, so '[orderId=7, amount=600]' becomes
			// 'orderId=7, amount=600', which is split on ', '. A null, empty or one-character uri
			// throws here; the error is logged and every field keeps its previous value.
			ctx = new Context(uri.substring(1, uri.length() - 1), ", ", false);
		}
		catch (Exception e)
		{
			logger.error("ERROR error\n {}", ExceptionUtils.getStackTrace(e));
			return;
		}
		orderId = ctx.paramList.get("orderId");
		// Missing or non-numeric amounts and payIds become 0 rather than failing the parse.
		amount = parseInt(ctx.paramList.get("amount"));
		payId = parseInt(ctx.paramList.get("payId"));
		remark = ctx.paramList.get("remark");
		sign = ctx.paramList.get("sign");
		encryptPushInfo = ctx.paramList.get("pushInfo");
	}

	private static int parseInt(String text)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	@Override
	public String proc(Context ctx) throws Exception
	{
		List<PurchaseEntry<String, String>> paras = new ArrayList<PurchaseEntry<String, String>>();
		for (Map.Entry<String, String> entry : ctx.paramList.entrySet())
		{
			if (!entry.getKey().equals("sign"))
				paras.add(new PurchaseEntry<String, String>(entry.getKey(), entry.getValue()));
		}

		JSONObject result = new JSONObject();
		String param = CyAggregateUtil.getSortQueryString(paras) + CLIENT_SECRET;
		// Compares against the sign field stored by getNotifiedInfo, ignoring hex case; a null
		// sign never matches, giving status 0.
		if (!MD5Util.getMD5String(param).equalsIgnoreCase(sign))
			result.put("status", 0);
		else
			result.put("status", 1);
		return result.toString();
	}

	public JSONObject ProcCmgeReceiptReceived()
	{
		JSONObject object = new JSONObject();
		try
		{
			// Uses the Context kept by getNotifiedInfo; if that parse failed, ctx is null, proc
			// throws and the catch below answers status "0".
			object = JSONObject.fromObject(proc(ctx));
		}
		catch (Exception e)
		{
			logger.error("ProcCmgeReceiptReceived error\n {}", ExceptionUtils.getStackTrace(e));
			object = new JSONObject();
			object.accumulate("status", "0");
		}
		return object;
	}

	/**
	 * Expects at least six '#' parts. For example '12#1#3#4#abc#2' sets playerId 12, deviceType 1,
	 * c_areaId 3, c_channelId 4, channelUniqueId 'abc' and serverType 2, and leaves businessId and
	 * marketChannelId as they were. Fewer parts or a non-numeric number throw to the caller.
	 */
	public void fromPushInfoString(String pushInfo)
	{
		String[] parts = pushInfo.split("#");
		playerId = Integer.parseInt(parts[0]);
		deviceType = Integer.parseInt(parts[1]);
		c_areaId = Integer.parseInt(parts[2]);
		c_channelId = Integer.parseInt(parts[3]);
		channelUniqueId = parts[4];
		serverType = Integer.parseInt(parts[5]);
		if (parts.length > 6)
			businessId = Integer.parseInt(parts[6]);
		if (parts.length > 7)
			marketChannelId = parts[7];
	}

	public String getOrderId()
	{
		return orderId;
	}

	public int getAmount()
	{
		return amount;
	}

	public int getPayId()
	{
		return payId;
	}

	public String getRemark()
	{
		return remark;
	}

	public String getEncryptPushInfo()
	{
		return encryptPushInfo;
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public int getDeviceType()
	{
		return deviceType;
	}

	public int getC_areaId()
	{
		return c_areaId;
	}

	public int getC_channelId()
	{
		return c_channelId;
	}

	public String getChannelUniqueId()
	{
		return channelUniqueId;
	}

	public int getServerType()
	{
		return serverType;
	}

	public int getBusinessId()
	{
		return businessId;
	}

	public String getMarketChannelId()
	{
		return marketChannelId;
	}
}
