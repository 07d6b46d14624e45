/*
 * Reads one EFun activity-award request and checks it. getDetailInfo URL-decodes the bracketed
 * parameter string and fills the fields; proc then checks them and writes an error code into the
 * given JSON on failure. toString gives the fields as JSON without sign.
 */
package com.jalrevex.corgi.server.purchaseserver.efun.webfunc.reqhandle;

import com.jalrevex.corgi.server.common.Context;
import com.jalrevex.corgi.server.purchaseserver.efun.EFunUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EFun活动奖励请求, 每个流水号只能领取一次
 */
public class ActivityAwardInfo
{
	private static Logger logger = LoggerFactory.getLogger(ActivityAwardInfo.class);

	private String userId;
	private String serverCode;
	private String roleId;
	private String packageId;
	private String packageNum;
	private String serialNo;
	private String sign;

	// 参数串形如"[userId=1,serverCode=2]"
	public void getDetailInfo(String uri)
	{
		try
		{
			// UTF-8 is always supported, so the catch, which would keep the undecoded uri, does
			// not run in practice.
			uri = URLDecoder.decode(uri, "UTF-8");
		}
		catch (UnsupportedEncodingException e1)
		{
			logger.error("UnsupportedEncodingException error\n {}", ExceptionUtils.getStackTrace(e1));
		}

		// Splits on ',' with no space, unlike the ', ' the Cmge parser uses.
		Context ctx = new Context(uri.substring(1, uri.length() - 1), ",", false);
		userId = ctx.paramList.get("userId");
		serverCode = ctx.paramList.get("serverCode");
		roleId = ctx.paramList.get("roleId");
		packageId = ctx.paramList.get("packageId");
		packageNum = ctx.paramList.get("packageNum");
		serialNo = ctx.paramList.get("serialNo");
		sign = ctx.paramList.get("sign");
	}

	// 参数检查和签名校验, 失败时把错误码写入jsonObject
	public boolean proc(JSONObject jsonObject)
	{
		// serialNo and sign are not checked here; a null serialNo enters the signed string as
		// 'null', and a null sign fails the comparison with 0011.
		if (userId == null || serverCode == null || roleId == null || packageId == null || packageNum == null)
		{
			jsonObject.accumulate("message", "傳入參數為空");
			jsonObject.accumulate("code", "1000");
			return false;
		}

		// The signature covers only userId, serverCode and serialNo; roleId, packageId and
		// packageNum can differ without failing it.
		if (!EFunUtil.createSign(EFunUtil.SIGN_KEY + userId + serverCode + serialNo).equals(sign))
		{
			jsonObject.accumulate("code", "0011");
			return false;
		}
		return true;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getServerCode()
	{
		return serverCode;
	}

	public String getRoleId()
	{
		return roleId;
	}

	public String getPackageId()
	{
		return packageId;
	}

	public String getPackageNum()
	{
		return packageNum;
	}

	public String getSerialNo()
	{
		return serialNo;
	}

	@Override
	public String toString()
	{
		JSONObject object = new JSONObject();
		object.element("userId", userId);
		object.element("serverCode", serverCode);
		object.element("roleId", roleId);
		object.element("packageId", packageId);
		object.element("packageNum", packageNum);
		object.element("serialNo", serialNo);
		return object.toString();
	}
}
