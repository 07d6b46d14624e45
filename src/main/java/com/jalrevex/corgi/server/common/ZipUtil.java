package com.jalrevex.corgi.server.common;

import java.io.IOException;

import com.jalrevex.commondata.ServerUtils;

/**
 * Config files travel between servers as gzip compressed, Base64 encoded text.
 */
public class ZipUtil
{
	public static String compress(String str) throws IOException
	{
		return ServerUtils.compress(str);
	}

	public static String uncompress(String str) throws IOException
	{
		return ServerUtils.unCompress(str);
	}
}
