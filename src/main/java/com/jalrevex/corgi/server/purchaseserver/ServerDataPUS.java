/*
 * Holds the purchase server's shared objects as public static fields, all built when the class
 * first loads. There is one HTTP server per payment platform, a GM-facing purchase HTTP server and
 * the command processor manager. There is also a lock-free queue of order entries, each pairing an
 * Integer key with a JSON object. Every caller reaches the same instances through these fields.
 */
package com.jalrevex.corgi.server.purchaseserver;

import com.jalrevex.corgi.server.common.BaseServerData;
import com.jalrevex.corgi.server.purchaseserver.appota.AppotaHttpServer;
import com.jalrevex.corgi.server.purchaseserver.cmge.CmgeHttpServer;
import com.jalrevex.corgi.server.purchaseserver.efun.EFunHttpServer;
import com.jalrevex.corgi.server.purchaseserver.efun.webfunc.EFunWebServer;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.sf.json.JSONObject;

/**
 * PurchaseServer数据结构
 *
 */
public class ServerDataPUS extends BaseServerData
{
    /**
	 * Cy的HttpServer，收取支付购买通知
	 */
	public static CyAggregateHttpServer		cyAggregateHttpServer	= new CyAggregateHttpServer();
	
	/**
	 * Cmge支付httpServer
	 */
	public static CmgeHttpServer 			cmgeHttpServer			= new CmgeHttpServer();
	
	/**
	 * EFun web接口
	 */
	public static EFunHttpServer 	        eFunHttpServer			= new EFunHttpServer();
	
	/**
	 * EFun WebFunc
	 */
	public static EFunWebServer 	        eFunWebServer			= new EFunWebServer();
	
	/**
     * appotaServer支付httpServer 
     */
    public static AppotaHttpServer 	        appotaServer			= new AppotaHttpServer();
	
	/**
	 * 支付订单数据
	 */
    public static ConcurrentLinkedQueue<Map.Entry<Integer, JSONObject>> purchaseDatas = new ConcurrentLinkedQueue<Map.Entry<Integer, JSONObject>>();
	
	/**
	 * Shared PurchaseHttpServerForGM instance, created at class load with the other servers.
	 */
	public static PurchaseHttpServerForGM	httpServerForGM			= new PurchaseHttpServerForGM();
	
	/**
	 * Sc响应类
	 */
	public static CmdProcMgr				cmdProcMgr				= new CmdProcMgr();
}
