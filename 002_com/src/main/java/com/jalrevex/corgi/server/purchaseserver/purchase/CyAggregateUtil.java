package com.jalrevex.corgi.server.purchaseserver.purchase;

import com.jalrevex.corgi.server.purchaseserver.PurchaseEntry;
import com.sun.crypto.provider.SunJCE;

import java.security.Security;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.BASE64Decoder;

public class CyAggregateUtil
{

	private final static Logger logger = LoggerFactory.getLogger(CyAggregateUtil.class);

	public static final String SUCCESS = "SUCCESS";
	public static final String FAILED = "FAILED";

	public static String getSessionID_httpHost(boolean mode)
	{
		if (!mode)
		{
			return "tmobilebilling.changyou.com";
		}
		else
		{
			return "mobilebilling.changyou.com";
		}
	}

	public static String getSessionID_http_prefix(boolean mode)
	{
		if (!mode)
		{
			return "http://tmobilebilling.changyou.com/billing";
		}
		else
		{
			return "http://mobilebilling.changyou.com/billing";
		}
	}

	private static String decryptFromBase64(String src, String encoding)
	{
		String ret = null;
		try
		{
			BASE64Decoder decoder = new BASE64Decoder();
			ret = new String(decoder.decodeBuffer(src), encoding);

		}
		catch (Exception ex)
		{
			ret = null;
		}
		return ret;
	}

	public static String base64Decrypt(String encoded)
	{
		String decoded = null;
		try
		{
			Security.addProvider(new SunJCE());
			decoded = decryptFromBase64(encoded, "UTF-8");
		}
		catch (Exception e)
		{
			logger.error("{}", ExceptionUtils.getStackTrace(e));
		}
		return decoded;
	}

	public static String getSortQueryString(List<PurchaseEntry<String, String>> params) throws Exception
	{
		Collections.sort(params, new Comparator<PurchaseEntry<String, String>>() {
			public int compare(PurchaseEntry<String, String> o1, PurchaseEntry<String, String> o2)
			{
				return o1.getKey().compareTo(o2.getKey());
			}
		});

		StringBuffer sb = new StringBuffer();

		for (PurchaseEntry<String, String> pe : params)
		{
			sb.append(pe.getKey()).append("=");

			if (!(pe.getValue() == null || pe.getValue().equals("")))
			{
				sb.append(pe.getValue()).append("&");
			}

		}
		String text = sb.toString();

		if (text.endsWith("&"))
		{
			text = text.substring(0, text.length() - 1);
		}

		return text;
	}
}
