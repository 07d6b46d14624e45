/*
 * Helpers for the billing service that build its base URL from server config, Base64-decode
 * payloads to UTF-8 text, and build a key-sorted query string used for signing.
 */
package com.jalrevex.corgi.server.purchaseserver.purchase;

import com.jalrevex.corgi.server.purchaseserver.PurchaseEntry;
import com.jalrevex.corgi.server.purchaseserver.config.PurchaseServerConfig;

import java.security.Security;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CyAggregateUtil
{

	private final static Logger logger = LoggerFactory.getLogger(CyAggregateUtil.class);

	public static final String SUCCESS = "SUCCESS";
	public static final String FAILED = "FAILED";

	public static String getSessionID_httpHost(boolean mode)
	{
		return PurchaseServerConfig.getInstance().getCyBillingHost(mode);
	}

	public static String getSessionID_http_prefix(boolean mode)
	{
		return "http://" + getSessionID_httpHost(mode) + ":" + PurchaseServerConfig.getInstance().getCyBillingPort() + "/billing";
	}

	private static String decryptFromBase64(String src, String encoding)
	{
		String ret = null;
		try
		{
			// The MIME decoder ignores line separators and other characters outside the Base64
			// alphabet, so wrapped input still decodes.
			Base64.Decoder decoder = Base64.getMimeDecoder();
			ret = new String(decoder.decode(src), encoding);

		}
		catch (Exception ex)
		{
			// Any failure, including a null src, yields null rather than an exception.
			ret = null;
		}
		return ret;
	}

	public static String base64Decrypt(String encoded)
	{
		String decoded = null;
		try
		{
			Security.addProvider(Security.getProvider("SunJCE"));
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
		// Sorts the caller's list in place by key, so its order has changed after the call.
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

		// Example: receipt=R and pushInfo=P sort to pushInfo=P&receipt=R&, and the trailing & is
		// cut.
		if (text.endsWith("&"))
		{
			text = text.substring(0, text.length() - 1);
		}

		return text;
	}
}
