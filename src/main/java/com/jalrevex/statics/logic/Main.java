package com.jalrevex.statics.logic;

import com.jalrevex.datatrans.logic.DataManager;
import com.jalrevex.net.netty3.received.HttpServer;
import com.jalrevex.statics.data.LogBackConfigLoader;

public class Main {
	/**
	 * This entry starts HTTP on 8055 and Redis but never calls MessageManager.init, so no daily
	 * timer or statistics threads run.
	 */
	public static void main(String args[]) throws Exception{
		/*
		 * 配置日志系统
		 */
		LogBackConfigLoader.load();
		/*
		 * 监听8055端口
		 */
		HttpServer.start(8055);
		/*
		 * 初始化Jedis
		 */
		MessageManager.getInstance().initJedisManager("127.0.0.1", 6379);
		/*
		 * 开启消息中心客户端（链接消息中心，获消息）
		 */
		DataManager.getInstance().startClient();
		/*
		 * prop监听
		 */
		MessageManager.getInstance().startConfigMonitor();
	}
}
