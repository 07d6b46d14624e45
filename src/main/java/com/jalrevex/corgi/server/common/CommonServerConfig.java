/*
 * Holds process-wide settings: mutable static options, plus a singleton whose server name stays an
 * empty string until setServerName is called.
 */
package com.jalrevex.corgi.server.common;

public class CommonServerConfig
{
	private static final CommonServerConfig instance = new CommonServerConfig();

	// 玩家名是否加区服后缀
	public static volatile boolean OPT_isSuffixPlayerNameOpen = false;
	// 网络处理线程数
	public static int OPT_serverThreadNum = Runtime.getRuntime().availableProcessors() * 2;
	/**
	 * The manager thread count defaults to twice the available processors, the same as the network
	 * thread count.
	 */
	public static int OPT_managerserverThreadNum = Runtime.getRuntime().availableProcessors() * 2;

	private volatile String serverName = "";

	public static CommonServerConfig getInstance()
	{
		return instance;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String serverName)
	{
		this.serverName = serverName;
	}
}
