/*
 * Signs CY requests as a plain MD5 of the given parameter string, through MD5Util.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import com.jalrevex.corgi.server.common.MD5Util;

/**
 * CY请求的签名: 参数串的MD5
 */
public class GenerateSign
{
	public static String createSign(String param) throws Exception
	{
		return MD5Util.getMD5String(param);
	}
}
