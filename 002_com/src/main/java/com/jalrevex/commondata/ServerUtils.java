package com.jalrevex.commondata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ServerUtils
{
	// gzip压缩后转Base64文本
	public static String compress(String str) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(out))
		{
			gzip.write(str.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	public static String unCompress(String str) throws IOException
	{
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(str))))
		{
			return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// 取出表单请求体 "key=value" 中的值, 没有值时返回null
	public static String procRev(String body)
	{
		if (body == null)
			return null;
		int index = body.indexOf('=');
		if (index == -1)
			return null;
		String value = body.substring(index + 1);
		int end = value.indexOf('&');
		if (end != -1)
			value = value.substring(0, end);
		try
		{
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}

	public static long getLongKey(int high, int low)
	{
		return ((long)high << 32) | (low & 0xFFFFFFFFL);
	}
}
