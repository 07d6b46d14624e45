package com.jalrevex.corgi.server.authserver;

import com.jalrevex.corgi.server.SimpleClient;
import com.jalrevex.corgi.server.SimpleServer;
import com.jalrevex.corgi.server.common.BaseServerData;

/**
 * @brief 存储认证服务器的数据
 */
public class ServerDataAS extends BaseServerData
{
	public static SimpleServer	authServer		= null;		// 服务器之间的网络(管理服务器, 游戏服务器)
	public static SimpleClient	authClient		= null;		// 客户端的网络

	/**
	 * 登录平台(Appota, CyAggregate, Cmge, EFun)的验证地址: 本服配置里的 PlatformIP, PlatformPort
	 */
	public static String		platformIP		= "127.0.0.1";
	public static int			platformPort	= 0;
}
