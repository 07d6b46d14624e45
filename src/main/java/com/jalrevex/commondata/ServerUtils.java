package com.jalrevex.commondata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers shared by the statistics client and servers.
 */
public class ServerUtils
{
	/**
	 * gzip of the UTF-8 bytes, as Base64 text.
	 */
	public static String compress(String str) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("UTF-8"));
		gzip.close();
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	/**
	 * Reverse of compress.
	 */
	public static String unCompress(String str) throws IOException
	{
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = gzip.read(buffer)) >= 0)
		{
			out.write(buffer, 0, n);
		}
		gzip.close();
		return out.toString("UTF-8");
	}

	/**
	 * The value of a received form body "key=value", URL-decoded; null when there is none.
	 */
	public static String procRev(String data)
	{
		int index = data == null ? -1 : data.indexOf('=');
		if (index < 0)
		{
			return null;
		}
		try
		{
			return URLDecoder.decode(data.substring(index + 1), "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}

	/**
	 * One key for an account of an area: the area id in the high 32 bits, the account id in the low.
	 */
	public static long getLongKey(int areaId, int accountId)
	{
		return ((long) areaId << 32) | (accountId & 0xFFFFFFFFL);
	}
}
