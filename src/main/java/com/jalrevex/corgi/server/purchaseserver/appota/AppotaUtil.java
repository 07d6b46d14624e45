/*
 * Turns a GET query string into the bracketed, comma-separated text that
 * Appota_ReceiptInfo.getNotifiedInfo parses, and holds the hash secret and the transaction type
 * names that method checks.
 */
package com.jalrevex.corgi.server.purchaseserver.appota;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppotaUtil
{
	private static Logger logger = LoggerFactory.getLogger(AppotaUtil.class);
	
	public static final String CLIENT_SECRET = "YOUR_APPOTA_CLIENT_SECRET";
	
	public static final String CARD_PAYMENT = "CARD";
	
	public static final String BANKING_PAYMENT = "BANK";
	
	public static final String GOOGLE_PAYMENT = "GOOGLE_PLAY";
	
	public static String conversionUri(String uriU)
	{
		 // Drops the first two characters and URL-decodes each pair on its own, so "/?a=1&b=x%20y"
		 // becomes "[a=1, b=x y]". A URI shorter than two characters throws here.
		 String uri = uriU.substring(2, uriU.length());
		 String[] strs = uri.split("&");
		 StringBuilder sb = new StringBuilder();
		 sb.append("[");
		 for (int i = 0; i < strs.length; i ++)
		 {
			 try
			{
				sb.append(URLDecoder.decode(strs[i], "UTF-8"));
			} catch (UnsupportedEncodingException e)
			{
				logger.error(ExceptionUtils.getStackTrace(e));
			}
			 if (i < (strs.length - 1))
			 {
				 sb.append(", ");
			 } 
		 }
		 sb.append("]");
		 return sb.toString();
	}
}
