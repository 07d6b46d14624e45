/*
 * Carries one recharge record: area, player, amounts as strings, order and channel identifiers,
 * and flags for manual issue, callback type and whether the SDK must be notified. Values arrive
 * through the constructor or setters without checks, and toString renders the object as JSON
 * through its bean getters.
 */
package com.jalrevex.corgi.server.purchaseserver.gmt;

import net.sf.json.JSONObject;

public class MiniReceiptInfo
{
	int     areaId; // 区服ID
	int     playerId; // 角色ID
	String  rmb; // 充值人民币
	/**
	 * This is the only field with a default, and the constructor never sets it, so it stays "0"
	 * until setRealMoney is called.
	 */
	String  realMoney       = "0"; // SDK返回的真实金额
	String  channelUniqueId;
	String  orderId; // 订单ID
	int     deviceType; // 平台类型
	int     accountType; // 账号类型

	int     channelId; // 渠道号

	int     serverType; // 区服类型
	String  uuid; // 充值用的UUID

	int     manual; // 是否手动发放充值

	int businessId;  //代理商ID
	String marketChannelId;
	int callBack; //平台回调类型
	boolean needSendToSDK; // 是否需要给SDK发送消息
	String  payId;
	String remark;  //原渠道中文标识

	/**
	 * Takes 17 values in a fixed order that differs from the field order, with channelUniqueId and
	 * orderId following rmb. Several neighbouring arguments share type int or String, so swapped
	 * arguments still compile.
	 */
	public MiniReceiptInfo(int areaId, int playerId, String rmb,
			String channelUniqueId, String orderId, int deviceType,
			int accountType, int channelId, int serverType, String uuid,
			int manual, int businessId,String marketChannelId,
			int callBack, boolean needSendToSDK, String payId,String remark)
	{
		super();
		this.areaId            = areaId;
		this.playerId          = playerId;
		this.rmb               = rmb;
		this.channelUniqueId   = channelUniqueId;
		this.orderId           = orderId;
		this.deviceType        = deviceType;
		this.accountType       = accountType;
		this.channelId         = channelId;
		this.serverType        = serverType;
		this.uuid              = uuid;
		this.manual            = manual;
		this.businessId		   = businessId;
		this.marketChannelId   = marketChannelId;
		this.callBack          = callBack;
		this.needSendToSDK     = needSendToSDK;
		this.payId             = payId;
		this.remark			   = remark;
	}

	/**
	 * JSON-lib builds the JSON from the get and is methods, so each property with a public getter,
	 * including realMoney and needSendToSDK, appears as a key, and renaming a getter renames its
	 * key.
	 */
	@Override
	public String toString()
	{
		return JSONObject.fromObject(this).toString();
	}

	/**
	 * The getters and setters below store and return values as given, with no range or null
	 * checks.
	 */
	public int getAreaId()
	{
		return areaId;
	}

	public void setAreaId(int areaId)
	{
		this.areaId = areaId;
	}

	public int getPlayerId()
	{
		return playerId;
	}

	public void setPlayerId(int playerId)
	{
		this.playerId = playerId;
	}

	public String getRmb()
	{
		return rmb;
	}

	public void setRmb(String rmb)
	{
		this.rmb = rmb;
	}

	public String getChannelUniqueId()
	{
		return channelUniqueId;
	}

	public void setChannelUniqueId(String channelUniqueId)
	{
		this.channelUniqueId = channelUniqueId;
	}

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}

	public int getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(int deviceType)
	{
		this.deviceType = deviceType;
	}

	public int getAccountType()
	{
		return accountType;
	}

	public void setAccountType(int accountType)
	{
		this.accountType = accountType;
	}

	public int getChannelId()
	{
		return channelId;
	}

	public void setChannelId(int channelId)
	{
		this.channelId = channelId;
	}

	public int getServerType()
	{
		return serverType;
	}

	public void setServerType(int serverType)
	{
		this.serverType = serverType;
	}

	public String getUuid()
	{
		return uuid;
	}

	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}

	public int getManual()
	{
		return manual;
	}

	public void setManual(int manual)
	{
		this.manual = manual;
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
	 * This boolean property uses the is prefix, which bean-based serialization reports as
	 * needSendToSDK.
	 */
	public boolean isNeedSendToSDK()
	{
		return needSendToSDK;
	}

	public void setNeedSendToSDK(boolean needSendToSDK)
	{
		this.needSendToSDK = needSendToSDK;
	}

	public String getPayId()
	{
		return payId;
	}

	public void setPayId(String payId)
	{
		this.payId = payId;
	}

	/**
	 * realMoney is a String like rmb, so any numeric comparison must parse it first.
	 */
	public String getRealMoney()
	{
		return realMoney;
	}

	public void setRealMoney(String realMoney)
	{
		this.realMoney = realMoney;
	}

	public String getRemark()
	{
		return remark;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}
}
