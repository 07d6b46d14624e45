/*
 * Keeps process-wide static state: one shared message transmitter, and a database cluster and
 * statistics holder that start as null.
 */
package com.jalrevex.corgi.server.common;

import com.jalrevex.corgi.core.Transmitter;

public class BaseServerData
{
	public static Transmitter transmitter = new Transmitter();	//消息Transmitter
	
	public static DBCluster	dbCluster = null;	//数据库
	
	public static Statistics statistics = null;						//统计信息
	public static int statisticsInterval = 30;	//统计信息刷新间隔
}
