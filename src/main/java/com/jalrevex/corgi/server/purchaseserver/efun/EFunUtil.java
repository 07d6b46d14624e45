/*
 * Shared EFun helpers: URI decoding is handed to AppotaUtil, and signing is a plain MD5 of a
 * string the caller builds starting with SIGN_KEY.
 */
package com.jalrevex.corgi.server.purchaseserver.efun;

import com.jalrevex.corgi.server.common.MD5Util;
import com.jalrevex.corgi.server.purchaseserver.appota.AppotaUtil;

public class EFunUtil
{
	public static final String SIGN_KEY = "EFUN_SIGN_KEY_PLACEHOLDER";

	// "?a=1&b=2"的前两个字符之后的参数串解码为"[a=1,b=2]"
	public static String conversionUri(String uriU)
	{
		return AppotaUtil.conversionUri(uriU);
	}

	public static String createSign(String str)
	{
		return MD5Util.getMD5String(str);
	}
}
