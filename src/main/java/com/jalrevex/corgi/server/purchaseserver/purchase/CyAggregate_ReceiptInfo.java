/*
 * Holds one payment notification from the aggregated billing service and checks it.
 * getNotifiedInfo must run first, parsing the URI into the encoded receipt, the sign and the push
 * info. proc, or ProcCyAggregateReceiptReceived around it, then compares an MD5 of the sorted
 * receipt and pushInfo pair with the sign. getDecryptReceipt Base64-decodes the receipt into JSON,
 * which fromReceiptJSONObject copies into fields, and fromPushInfoString splits the push info into
 * player and channel fields.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.common.MD5Util;
import com.jalrevex.corgi.server.purchaseserver.PurchaseEntry;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CyAggregate_ReceiptInfo extends CmdProc
{
	private static final Logger  logger     = LoggerFactory.getLogger(CyAggregate_ReceiptInfo.class);

	/**
	 * Holds the raw RECEIPT value from the URI, which is Base64-encoded JSON.
	 */
	private String encryptReceipt;
	// Decoded Receipt
	private String orderId;
	private String goodsRegisterId;
	private String goodsNumber;
	private String goodsPrice;
	private String areaId;
	private String areaName;
	private String channelId;
	private String roleId;
	private String appDate;
	private String userid;
	private String sign;

	// Push Info
	private String encryptPushInfo;
	private int    playerId;
	private int    deviceType;
	/**
	 * c_areaId and c_channelId come from the push info and are ints, kept apart from the String
	 * areaId and channelId read from the receipt.
	 */
	private int    c_areaId;
	private int    c_channelId;
	private String channelUniqueId;
	private int    serverType;
	private int    businessId;
	private String marketChannelId;
	/**
	 * callBack is set only through setCallBack, since no parser here fills it, so otherwise it
	 * stays 0.
	 */
	private int    callBack;  //回调
	
	/**
	 * 返回订单信息的json数据
	 * @return 订单信息
	 */
	public JSONObject toJSONObject()
	{
		// Omits channelId and all push info fields, and the accumulate order sets the key order of
		// the output.
		JSONObject obj = new JSONObject();
		obj.accumulate("orderId", getOrderId());
		obj.accumulate("goodsRegisterId", getGoodsRegisterId());
		obj.accumulate("goodsNumber", getGoodsNumber());
		obj.accumulate("goodsPrice", getGoodsPrice());
		obj.accumulate("areaId", getAreaId());
		obj.accumulate("areaName", getAreaName());
		obj.accumulate("roleId", getRoleId());
		obj.accumulate("appDate", getAppDate());
		obj.accumulate("userid", getUserid());
		obj.accumulate("callBack", getCallBack());
		
		return obj;
	}

	public void fromReceiptJSONObject(JSONObject JsonObj)
	{
		// JSON-lib getString throws when a key is missing, leaving the fields assigned before it
		// changed and the later ones untouched.
		orderId=JsonObj.getString("orderId");
		goodsRegisterId=JsonObj.getString("goodsRegisterId");
		goodsNumber=JsonObj.getString("goodsNumber");
		goodsPrice=JsonObj.getString("goodsPrice");
		areaId=JsonObj.getString("areaId");
		areaName=JsonObj.getString("areaName");
		channelId=JsonObj.getString("channelId");
		roleId=JsonObj.getString("roleId");
		appDate=JsonObj.getString("appDate");
		userid=JsonObj.getString("userid");
	}

	public void fromPushInfoString(String pushInfo)
	{
		// Example: 1001#2#3#4#u#5#6#m gives playerId 1001, deviceType 2, c_areaId 3, c_channelId
		// 4, channelUniqueId u, serverType 5, businessId 6 and marketChannelId m.
		String[] parts = pushInfo.split("#");
		// The first six parts are required: fewer throw ArrayIndexOutOfBoundsException, and a
		// non-number in an int slot throws NumberFormatException.
		setPlayerId(Integer.parseInt(parts[0]));
		setDeviceType(Integer.parseInt(parts[1]));
		setC_areaId(Integer.parseInt(parts[2]));
		setC_channelId(Integer.parseInt(parts[3]));
		setChannelUniqueId(parts[4]);
		setServerType(Integer.parseInt(parts[5]));
		
		// businessId and marketChannelId are optional trailing parts, and when they are absent the
		// fields keep their earlier values.
		if(parts.length>6)
		{
			setBusinessId(Integer.parseInt(parts[6]));
		}
		
		if(parts.length>7)
		{
			setMarketChannelId(parts[7]);
		}
		
		
	}

	public String getEncryptReceipt()
	{
		return encryptReceipt;
	}

	public void setEncryptReceipt(String encryptReceipt)
	{
		this.encryptReceipt = encryptReceipt;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public String getGoodsRegisterId()
	{
		return goodsRegisterId;
	}

	public void setGoodsRegisterId(String goodsRegisterId)
	{
		this.goodsRegisterId = goodsRegisterId;
	}

	public String getGoodsNumber()
	{
		return goodsNumber;
	}

	public void setGoodsNumber(String goodsNumber)
	{
		this.goodsNumber = goodsNumber;
	}

	public String getGoodsPrice()
	{
		return goodsPrice;
	}

	public void setGoodsPrice(String goodsPrice)
	{
		this.goodsPrice = goodsPrice;
	}

	public String getAreaId()
	{
		return areaId;
	}

	public void setAreaId(String areaId)
	{
		this.areaId = areaId;
	}

	public int getBusinessId()
	{
		return businessId;
	}

	public void setBusinessId(int businessId)
	{
		this.businessId = businessId;
	}

	public String getAreaName()
	{
		return areaName;
	}

	public void setAreaName(String areaName)
	{
		this.areaName = areaName;
	}

	public String getChannelId()
	{
		return channelId;
	}

	public int getCallBack()
	{
		return callBack;
	}

	public void setCallBack(int callBack)
	{
		this.callBack = callBack;
	}

	public void setChannelId(String channelId)
	{
		this.channelId = channelId;
	}

	public String getRoleId()
	{
		return roleId;
	}

	public void setRoleId(String roleId)
	{
		this.roleId = roleId;
	}

	public String getAppDate()
	{
		return appDate;
	}

	public void setAppDate(String appDate)
	{
		this.appDate = appDate;
	}

	public String getUserid()
	{
		return userid;
	}

	public void setUserid(String userid)
	{
		this.userid = userid;
	}

	public String getSign()
	{
		return sign;
	}

	public void setSign(String sign)
	{
		this.sign = sign;
	}

	public String getEncryptPushInfo()
	{
		return encryptPushInfo;
	}

	public void setEncryptPushInfo(String encryptPushInfo)
	{
		this.encryptPushInfo = encryptPushInfo;
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}

	public int getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(int deviceType)
	{
		this.deviceType = deviceType;
	}

	public int getC_areaId()
	{
		return c_areaId;
	}

	public void setC_areaId(int c_areaId)
	{
		this.c_areaId = c_areaId;
	}

	public int getC_channelId()
	{
		return c_channelId;
	}

	public void setC_channelId(int c_channelId)
	{
		this.c_channelId = c_channelId;
	}

	public String getChannelUniqueId()
	{
		return channelUniqueId;
	}

	public void setChannelUniqueId(String channelUniqueId)
	{
		this.channelUniqueId = channelUniqueId;
	}

	public int getServerType()
	{
		return serverType;
	}

	public void setServerType(int serverType)
	{
		this.serverType = serverType;
	}

	public String getMarketChannelId()
	{
		return marketChannelId;

	}

	public void setMarketChannelId(String marketChannelId)
	{
		this.marketChannelId = marketChannelId;
	}

	public void getNotifiedInfo(String uri, String uuid)
	{
		// Stores uuid through the inherited setter before parsing, so it is kept even if parsing
		// fails.
		setUuid(uuid);
		Context ctx = null;
		try
		{
			// Drops the first and last characters and splits on ", ", and a parse failure is
			// logged and leaves the three fields unchanged.
			ctx = new Context(uri.substring(1, uri.length() - 1), ", ", true);

		}
		catch (Exception e)
		{
			logger.error("ERROR error\n {}", ExceptionUtils.getStackTrace(e));
		}
		if (ctx != null)
		{
			setEncryptReceipt(ctx.paramList.get("RECEIPT"));
			setSign(ctx.paramList.get("SIGN"));
			setEncryptPushInfo(ctx.paramList.get("PUSHINFO"));

		}
	}


	@Override
	public String proc(Context ctx) throws Exception
	{
		JSONObject result = new JSONObject();
		// The ctx argument is not read, because the check uses only the fields set by
		// getNotifiedInfo.
		List<PurchaseEntry<String, String>> paras = new ArrayList<PurchaseEntry<String, String>>();
		paras.add(new PurchaseEntry<String, String>("receipt", this.getEncryptReceipt()));
		paras.add(new PurchaseEntry<String, String>("pushInfo", this.getEncryptPushInfo()));


	    // Example: receipt R and pushInfo P give pushInfo=P&receipt=R, whose MD5 must equal the
	    // SIGN value exactly under String.equals, and a null sign gives status 0.
	    String returnString = CyAggregateUtil.getSortQueryString(paras);
		if (!MD5Util.getMD5String(returnString).equals(sign))
		{
			result.put("status", 0);
		}
		else
		{
			result.put("status", 1);
		}

		return result.toString();
	}

	public JSONObject getDecryptReceipt() throws Exception
	{
		JSONObject object = new JSONObject();
		try
		{
			// Any exception from decoding or JSON parsing is logged, and an empty JSONObject is
			// returned instead.
			String decrypted = CyAggregateUtil.base64Decrypt(this.getEncryptReceipt());
			object = JSONObject.fromObject(decrypted);
		}
		catch (Exception e)
		{
			logger.error("ERROR error\n {}", ExceptionUtils.getStackTrace(e));
			object = new JSONObject();
		}

		return object;
	}

	public String getDecryptPushInfo()
	{
		return getEncryptPushInfo();
	}


	public JSONObject ProcCyAggregateReceiptReceived()
	{
		JSONObject object = new JSONObject();
		try
		{
			// Passes a Context built from empty strings only to satisfy proc's signature, and the
			// status is the integer 1 or 0 from proc.
			object = JSONObject.fromObject(this.proc(new Context("", "", false)));

		}
		catch (Exception e)
		{
			logger.error("cyAggregateCmdProcMgr error\n {}", ExceptionUtils.getStackTrace(e));
			object = new JSONObject();
			// On an exception the status is the string "0", not the integer written by proc, so
			// readers should compare by value loosely.
			object.accumulate("status", "0");
		}
		return object;
	}
}
