package com.jalrevex.corgi.httpserver;

/**
 * Settings of an HttpServer; the aggregator refuses a request larger than getMaxRequestSize bytes.
 */
public class HttpServerConfig
{
	private int maxRequestSize = 1024 * 1024;

	public int getMaxRequestSize()
	{
		return maxRequestSize;
	}
}
