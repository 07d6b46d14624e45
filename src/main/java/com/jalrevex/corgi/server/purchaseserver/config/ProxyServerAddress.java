/*
 * Holds an ip and port that only the constructor sets; the two getters just read them back.
 */
package com.jalrevex.corgi.server.purchaseserver.config;

/**
 * 订单转发的代理服务器地址
 */
public class ProxyServerAddress
{
	private String ip;
	private int port;

	public ProxyServerAddress(String ip, int port)
	{
		this.ip = ip;
		this.port = port;
	}

	public String getIp()
	{
		return ip;
	}

	public int getPort()
	{
		return port;
	}
}
