/*
 * Turns a JSON purchase order into a call to the shared ServerDataMS.syncClient.purchase and
 * returns that call's string. Required fields are read with getInt or getString, which throw
 * JSONException when a key is absent or cannot be converted, so callers must catch. The fields
 * remark, businessId, marketChannelId and purchaseChannel are optional. They default to "" or 0
 * when their key is absent.
 */
package com.jalrevex.corgi.server.manageserver.proxy;

import com.jalrevex.corgi.server.manageserver.ServerDataMS;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyPurchase
{
	private static final Logger logger = LoggerFactory.getLogger(ProxyPurchase.class);
	public static String proc(String jsonString)
	{
		logger.info("Rev Cmd_ProxyPurchase");
		
		
		// Throws on text that is not a JSON object. The HTTP handler parses the same text first
		// and rejects bad input before calling here.
		JSONObject result = JSONObject.fromObject(jsonString);
		
		int areaId = result.getInt("areaId");
		int playerId = result.getInt("playerId");
		// rmb and realMoney stay strings as read. getString also accepts a numeric value and
		// returns its text form.
		String rmb = result.getString("rmb");
		String realMoney = result.getString("realMoney");
		String channelUniqueId = result.getString("channelUniqueId");
		String orderId = result.getString("orderId");
		int deviceType = result.getInt("deviceType");
		int accountType = result.getInt("accountType");
		int channelId = result.getInt("channelId");
		int manual = result.getInt("manual");
		String uuid = result.getString("uuid");
		String purchaseChannel = "";
		String remark = "";
	    if (result.containsKey("remark")) 
		{
	    	remark = result.getString("remark");
		}
		int businessId = 0;
		if (result.containsKey("businessId")) 
		{
		    businessId = result.getInt("businessId");
		}
		String marketChannelId = "";
		if (result.containsKey("marketChannelId")) 
		{
		    marketChannelId = result.getString("marketChannelId");
		}
		//添加渠道购买方式字段
		if (result.containsKey("purchaseChannel"))
        {
            purchaseChannel = result.getString("purchaseChannel");
		}
		// callBack is required like the fields above, so an order without it never reaches
		// purchase.
		int callBack = result.getInt("callBack");
		logger.info("____MyCard Receive remark:"+remark);
		return ServerDataMS.syncClient.purchase(areaId, playerId, rmb.toString(), realMoney.toString(), channelUniqueId, orderId, deviceType, accountType, channelId, manual, uuid, businessId, marketChannelId, purchaseChannel, remark, callBack);
	}
	
	
}
