/*
 * Thin front over PurchaseServerConfig's proxy map: changes go straight into the live map and
 * reach the file only through writeToFile.
 */
package com.jalrevex.corgi.server.purchaseserver.config;

/**
 * 按区服类型管理订单转发地址
 */
public class PurchaseServerConfigMgr
{
	private static PurchaseServerConfigMgr instance = new PurchaseServerConfigMgr();

	public static PurchaseServerConfigMgr getInstance()
	{
		return instance;
	}

	// 返回 http://ip:port，没有配置时返回null
	public String getServerType2Address(int serverType)
	{
		ProxyServerAddress address = PurchaseServerConfig.getInstance().getProxyAddressMap().get(serverType);
		if (address == null)
			return null;
		return "http://" + address.getIp() + ":" + address.getPort();
	}

	public void addServer(int serverType, String ip, int port)
	{
		// Overwrites any address already set for that server type.
		PurchaseServerConfig.getInstance().getProxyAddressMap().put(serverType, new ProxyServerAddress(ip, port));
	}

	public void removeServer(int serverType)
	{
		PurchaseServerConfig.getInstance().getProxyAddressMap().remove(serverType);
	}

	public void updateServer(int serverType, String ip, int port)
	{
		// Changes nothing when the server type has no entry yet.
		PurchaseServerConfig.getInstance().getProxyAddressMap().replace(serverType, new ProxyServerAddress(ip, port));
	}
}
