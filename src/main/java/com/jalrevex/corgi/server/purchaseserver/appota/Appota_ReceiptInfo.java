/*
 * Parses and checks one Appota payment notification. getNotifiedInfo splits the bracketed
 * parameter text into a Context, copies the order fields and builds the string to be hashed.
 * ProcAppotaReceiptReceived then runs proc, which compares an MD5 of that string plus the client
 * secret with the supplied hash, so getNotifiedInfo has to run first. After a match,
 * fromPushInfoString unpacks the "state" value, kept as remark, into the player and channel
 * fields.
 */
package com.jalrevex.corgi.server.purchaseserver.appota;

import com.jalrevex.corgi.server.common.CmdProc;
import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.common.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Appota_ReceiptInfo extends CmdProc
{
	private static final Logger	logger		= LoggerFactory.getLogger(Appota_ReceiptInfo.class);
	
	private String userId;                  // 充值账号
	
	private String serverId;                  // 充值区服id

	private String serverName;              // 充值区服名
	
	private String roleId;                  // 充值角色id
	
	private String roleName;                // 充值角色名
	
	private String orderId;                // 游戏订单编号
	
	private String orderStatus;            // 充值结果
	
	private int payId;                      // 充值档位
	
	private String amount;                // 充值金额
	
	private String currency;               // 币种
	
	private String remark;                  // 透传参数
	
	private int callback;

	private String sign;                    // 签名

	private String transaction_type;        //充值类型
	
	// 用户id
	private int playerId;
	
	// 设备类型
	private int deviceType;
	
	// 区服id
	private int c_areaId;
	
	private int c_channelId;
	
	// 第三方的用户id
	private String channelUniqueId;
	
	private int serverType;
	
	private int businessId;
	
	private String marketChannelId;
	
	private int callBack;
	
	/**
	 * Concatenated parameter values to be hashed, built by getNotifiedInfo; null until then.
	 */
	private String str;
	
	/**
	 * Hash taken from the notification's "hash" parameter and compared in proc.
	 */
	private String hash;
	
	/**
	 * Parameters parsed from the notification; stays null when parsing throws, which leaves every
	 * notification field unset.
	 */
	private Context ctx;
	
	/**
	 * Appends CLIENT_SECRET to str, takes its MD5 and compares it case-insensitively with hash,
	 * returning {"status":1} on a match and {"status":0} otherwise. The ctx argument is not read.
	 * If hash was never set, equalsIgnoreCase(null) is false and the status is 0.
	 */
	@Override
	public String proc(Context ctx) throws Exception
	{
		JSONObject result = new JSONObject();
        String param = getStr()+AppotaUtil.CLIENT_SECRET;
        
		if (!MD5Util.getMD5String(param).equalsIgnoreCase(hash))
		{
			result.put("status", 0);
		} else
		{
			result.put("status", 1);
		}
        
		return result.toString();
	}
	
	/**
	 * uid becomes this receipt's uuid. uri is the bracketed "[k=v, k=v]" text from
	 * AppotaUtil.conversionUri or from the POST body list, and it is URL-decoded again here; if
	 * that fails it is parsed as received.
	 */
	public void getNotifiedInfo(String uri, String uid)
	{
		setUuid(uid);

        try
		{
			uri = URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException e1)
		{
			logger.error("UnsupportedEncodingException error\n {}", ExceptionUtils.getStackTrace(e1));
		}
	    try
		{
			// Strips the outer brackets and splits on ", ", so "[amount=10, status=1]" yields
			// amount and status entries.
			ctx = new Context(uri.substring(1, uri.length() - 1), ", ", false);
		} catch (Exception e)
		{
			logger.error("ERROR error\n {}", ExceptionUtils.getStackTrace(e));
		}

		if (ctx != null)
		{
			setCurrency(ctx.paramList.get("currency"));
			setOrderId(ctx.paramList.get("transaction_id"));
			setSign(ctx.paramList.get("hash"));
			setAmount(ctx.paramList.get("amount"));
			setOrderStatus(ctx.paramList.get("status"));
			setTransaction_type(ctx.paramList.get("transaction_type"));
			// The hash input is the raw values in a fixed order with no separators. It starts with
			// amount, then card_code, card_serial and card_vendor only for CARD, then country_code
			// and currency. Then comes productid only for GOOGLE_PLAY, then sandbox, state,
			// status, target, transaction_id and transaction_type. Any change to this order or set
			// makes valid notifications fail the check.
			StringBuffer md5Str = new StringBuffer();
			md5Str.append(ctx.paramList.get("amount"));
			
			//检测到卡类交易类型
			if (AppotaUtil.CARD_PAYMENT.equalsIgnoreCase(getTransaction_type()))
			{
				md5Str.append(ctx.paramList.get("card_code"))
				.append(ctx.paramList.get("card_serial"))
				.append(ctx.paramList.get("card_vendor"));
			}

			md5Str.append(ctx.paramList.get("country_code"))
			.append(ctx.paramList.get("currency"));

			//检测到google交易类型
			if (AppotaUtil.GOOGLE_PAYMENT.equalsIgnoreCase(getTransaction_type()))
			{
				md5Str.append(ctx.paramList.get("productid"));
			}
			md5Str.append(ctx.paramList.get("sandbox"))
			.append(ctx.paramList.get("state"))
			.append(ctx.paramList.get("status"))
			.append(ctx.paramList.get("target"))
			.append(ctx.paramList.get("transaction_id"))
			.append(ctx.paramList.get("transaction_type"));
			
			setStr(md5Str.toString());
			setHash(ctx.paramList.get("hash"));
			// state carries the game's own push string, kept as remark for fromPushInfoString.
			String state = ctx.paramList.get("state");
			setRemark(state);
		}
	}
	
	public String getHash()
	{
		return hash;
	}

	public void setHash(String hash)
	{
		this.hash = hash;
	}

	public String getStr()
	{
		return str;
	}

	public void setStr(String str)
	{
		this.str = str;
	}

	/**
	 * Runs proc on the parsed context and returns {"status":"0"} if it throws. The caller reads
	 * status with getString, so the integer 1 from proc and the string "0" here both compare as
	 * text.
	 */
	public JSONObject ProcAppotaReceiptReceived()
	{
		
		JSONObject object = new JSONObject();
		try
		{
			object = JSONObject.fromObject(proc(ctx));
		} catch (Exception e)
		{
			logger.error("ProcAppotaReceiptReceived error\n {}", ExceptionUtils.getStackTrace(e));
			object = new JSONObject();
			object.accumulate("status", "0");
		}
		
		return object;
		
	}
	
	/**
	 * Unpacks playerId#deviceType#areaId#channelId#channelUniqueId#serverType, then optional
	 * businessId and marketChannelId. "1001#2#5#19#abc#1" sets the first six and leaves businessId
	 * 0 and marketChannelId null; parts past the eighth are ignored. Fewer than six parts throws
	 * ArrayIndexOutOfBoundsException, a non-numeric integer part throws NumberFormatException, and
	 * a null string throws NullPointerException.
	 */
	public void fromPushInfoString(String str)
	{
		String[] strx = str.split("#");
		setPlayerId(Integer.parseInt(strx[0]));
		setDeviceType(Integer.parseInt(strx[1]));
		setC_areaId(Integer.parseInt(strx[2]));
		setC_channelId(Integer.parseInt(strx[3]));
		setChannelUniqueId(strx[4]);
		setServerType(Integer.parseInt(strx[5]));
		if(strx.length > 6)
		{
			setBusinessId(Integer.parseInt(strx[6]));
		}
		if(strx.length > 7)
		{
			setMarketChannelId(strx[7]);
		}
	}
	
	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getServerId()
	{
		return serverId;
	}

	public void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	public String getRoleId()
	{
		return roleId;
	}

	public void setRoleId(String roleId)
	{
		this.roleId = roleId;
	}

	public String getRoleName()
	{
		return roleName;
	}

	/**
	 * Read by getNotifiedInfo to choose which card or Google fields enter the hash input.
	 */
	public String getTransaction_type()
	{
		return transaction_type;
	}
	
	public void setTransaction_type(String transaction_type)
	{
		this.transaction_type = transaction_type;
	}

	public void setRoleName(String roleName)
	{
		this.roleName = roleName;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public String getOrderStatus()
	{
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus)
	{
		this.orderStatus = orderStatus;
	}

	public int getPayId()
	{
		return payId;
	}

	public void setPayId(int payId)
	{
		this.payId = payId;
	}

	public String getAmount()
	{
		return amount;
	}

	public void setAmount(String amount)
	{
		this.amount = amount;
	}

	public String getCurrency()
	{
		return currency;
	}

	public void setCurrency(String currency)
	{
		this.currency = currency;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public int getCallback()
	{
		return callback;
	}

	public void setCallback(int callback)
	{
		this.callback = callback;
	}

	public String getSign()
	{
		return sign;
	}

	public void setSign(String sign)
	{
		this.sign = sign;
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

	public int getBusinessId()
	{
		return businessId;
	}

	public void setBusinessId(int businessId)
	{
		this.businessId = businessId;
	}

	public String getMarketChannelId()
	{
		return marketChannelId;
	}

	public void setMarketChannelId(String marketChannelId)
	{
		this.marketChannelId = marketChannelId;
	}

	public int getCallBack()
	{
		return callBack;
	}

	public void setCallBack(int callBack)
	{
		this.callBack = callBack;
	}

	/**
	 * Lists the notification fields only; hash, str and the fields set by fromPushInfoString are
	 * left out.
	 */
	@Override
	public String toString()
	{
		return "Cmge_ReceiptInfo [userId=" + userId + ", serverId=" + serverId + ", serverName=" + serverName
			+ ", roleId=" + roleId + ", roleName=" + roleName + ", orderId=" + orderId + ", orderStatus="
			+ orderStatus + ", payId=" + payId + ", amount=" + amount + ", currency=" + currency + ", remark=" + remark
			+ ", Callback=" + callback
            +",sign="+sign
			+ "]";
	}
	
	
}
