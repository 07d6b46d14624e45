/*
 * Serves as the process-wide entry point for statistics collection. One eagerly created instance
 * owns the event collector, the per-type buffer, the history of failed sends, the configuration
 * and the HTTP client. Game code calls the on* event methods; these forward to MsgCollection,
 * which builds maps and queues them in StaticsMessage. onStart must run first: it starts the local
 * HTTP server, creates the client, registers the remote address under appId and starts the
 * five-minute and config threads. setPropDataAndInitSendRunnable installs the configuration and
 * starts the send thread on its first call.
 */
package com.jalrevex.datatrans.logic;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.commondata.ConfigurationData;
import com.jalrevex.corgi.http.common.HttpResponseFuture;
import com.jalrevex.corgi.http.httpclient.HttpClient;
import com.jalrevex.datatrans.data.StaticsMessage;
import com.jalrevex.datatrans.thread.ConfigReqSenderRunnable;
import com.jalrevex.datatrans.thread.SendDataRunnable;
import com.jalrevex.datatrans.thread.SendFiveMinPersonAndHistoryDataRunnable;
import com.jalrevex.net.netty3.received.HttpServer;
import com.jalrevex.net.netty3.send.RequestDataSender;

import java.net.URI;
import java.util.HashMap;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataManager {
	private Logger logger = LoggerFactory.getLogger(DataManager.class);
	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares the
	 * same buffers.
	 */
	private static DataManager dataManager = new DataManager();
	private MsgCollection msgCollection = new MsgCollection();
	private SendDataRunnable sendDataRunnable;
	private StaticsMessage staticsMessage = new StaticsMessage();
	private ConfigurationData configData = new ConfigurationData();
	/**
	 * Guards setPropDataAndInitSendRunnable so the send thread is started only on its first call.
	 */
	private boolean isRunnableStart = false;
	private HttpClient httpClient;
	private HttpData httpData;
	private HistoryData historyData = new HistoryData();
	/**
	 * Holds what HttpServer.start returned in onStart and stays 0 until then.
	 */
	private int serverPort;

	/**
	 * 私有构造函数
	 */
	private DataManager() {

	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public HttpData getHttpData() {
		return httpData;
	}

	public void setHttpData(HttpData httpData) {
		this.httpData = httpData;
	}

	/**
	 * 10M
	 * 
	 * @return
	 */
	public int mexMsgLength() {
		// 10 * 1024 * 1024 = 10485760. StaticsMessage compares this against a character count, not
		// a byte count.
		return 10 * 1024 * 1024;
	}

	/**
	 * @return the instance
	 */
	public static DataManager getInstance() {
		return dataManager;
	}

	/**
	 * 消息分类
	 * 
	 * @return the msgCollection
	 */
	public MsgCollection getMsgCollection() {
		return msgCollection;
	}

	/**
	 * 消息运行队列
	 * 
	 * @return the sendDataRunnable
	 */
	public SendDataRunnable getSendDataRunnable() {
		return sendDataRunnable;
	}

	/**
	 * 消息组合类型
	 * 
	 * @return
	 */
	public StaticsMessage getStaticsMessage() {
		return staticsMessage;
	}
	
	/**
	 * 用于监听server的端口
	 * @return
	 */
	public int getServerPort() {
		return serverPort;
	}

	public String getGuid() {
		return staticsMessage.getGuid();
	}

	/**
	 * 初始化DataManager中的各个对象属性
	 * 
	 * @param configData
	 */
	public void setPropDataAndInitSendRunnable(ConfigurationData configData) {
		System.out.println("MessageManager --> setPropDataAndStartSendRunnable --> success");

		// The configuration goes to both this class and MsgCollection, because each reads its own
		// copy to decide whether collection is on.
		this.configData = configData;
		msgCollection.setConfigData(configData);

		// The first call creates and starts the send thread; later calls only re-initialise the
		// same runnable with the new configuration.
		if (!isRunnableStart) {
			sendDataRunnable = new SendDataRunnable();
			sendDataRunnable.init(configData);
			Thread thread = new Thread(sendDataRunnable);
			thread.start();

			isRunnableStart = true;
		} else {
			// 从新赋值
			sendDataRunnable.init(configData);
		}
	}

	public void initSendDataRunnable(ConfigurationData configData) {
		// sendDataRunnable stays null until setPropDataAndInitSendRunnable has run, so this must
		// be called after it.
		sendDataRunnable.init(configData);
	}

	public void addMsgToHistory(String key, HashMap<String, Object> content) {
		historyData.addMsgToHistory(key, content);
	}

	public HistoryData getHistoryData() {
		return historyData;
	}

	/**
	 * 数据收集功能是否开启
	 * 
	 * @return
	 */
	public boolean isFunctionOpen() {
		// A null configuration counts as switched off, which makes StaticsMessage discard full
		// batches.
		if (configData == null) {
			return false;
		}
		return configData.isFunctionOpen();
	}

	/**
	 * 是否需要收集该消息
	 * 
	 * @param item
	 * @return
	 */
	public boolean isNotNeedToCol(int item) {
		// Passes ConfigurationData.isNeedToColc through unchanged. configData must be non-null
		// here.
		return configData.isNeedToColc(item);
	}

	/**
	 * 关闭收集数据服务
	 */
	public void closeColcFunction() {
		configData.setFunctionOpen(false);
	}
	
	public void startClient()
	{
		// execPost depends on this having run, because httpClient and httpData are null before it.
		// The client is built from a fresh HttpData's config.
		httpData = new HttpData();
		httpClient = new HttpClient(httpData.getConfig());
	}
	
	public HttpResponseFuture execPost(URI url, HashMap<String, Object> params) {
		//用已创建的HttpClient发送POST请求
		HttpResponseFuture resp = httpClient.execPost(url, httpData.getHeader(), params);
		return resp;
	}
	
	/**
	 * 日志服务启动
	 * @param appId
	 * @param host
	 * @param port
	 * @param areaId
	 */
	public void onStart(String appId, String host, int port, int areaId) {
		try {
			//1.记录所监听的端口
			serverPort = HttpServer.start(52106);
			String url = null;
			//2.创建http客户端
			this.startClient();
			//3.设置日志服务器的ip地址及端口号
			if (host == null || host.equals("")) {
				// A null or empty host, or a port below 1, stops startup here: no guid is set, no
				// remote address is registered and no threads are started.
				logger.error("host is {}", host);
				return;
			}
			if (port < 1) {
				logger.error("port is {}", port);
				return;
			}
			url = "http://" + host + ":" + port;
			//4.存储程序的guid,增加向远端地址发送消息时的便利
			staticsMessage.setGuid(appId);
			// appId is used both as the guid StaticsMessage sends under and as the key the remote
			// address is registered with, which keeps the two matched.
			RequestDataSender.getInstance().addRometeAddress(appId, url);
			//5.第一次将本程序监听的端口号发送到远端日志服务器
			HashMap<String, Object> msg = new HashMap<String, Object>();
			msg.put("port", serverPort);
			// The first CONFIG message tells the remote server which port this process listens on.
			RequestDataSender.getInstance().sendData(msg, appId, BaseData.DataType.CONFIG.getName());
			//6.设置服务Id
			msgCollection.setAreaId(areaId);
			//7.记录最高进入人数
			SendFiveMinPersonAndHistoryDataRunnable runnable2 = new SendFiveMinPersonAndHistoryDataRunnable();
			Thread thread2 = new Thread(runnable2);
			thread2.start();
			//8.线程拿取上次没有发送成功的配置消息
			ConfigReqSenderRunnable historyMsgRunnable = new ConfigReqSenderRunnable(appId);
			Thread thread = new Thread(historyMsgRunnable);
			thread.start();
		} catch (Exception e) {
			// Any exception during startup is logged and swallowed, and the steps after the
			// failing one do not run.
			logger.error("statistics -- {}", ExceptionUtils.getStackTrace(e));
		}
	}
	
	
	public void setAreaId(int areaId) {
		msgCollection.setAreaId(areaId);
	}

	public void onAccountData(int accountId, String deviceGuild, String channelId,
			String accountName, int level, double money, double virtualMoney1,
			double virtualMoney2, double virtualMoney3, String eventType) {
		msgCollection.onAccountData(accountId, deviceGuild, channelId, accountName,
				level, money, virtualMoney1, virtualMoney2, virtualMoney3, eventType);
	}

	/**
	 * 消耗
	 */
	public void onConsum(int item, int itemNumber, int price, int accountId,
			int channelId, int level, int money, String eventType) {
		msgCollection.OnConsum(item, itemNumber, price, accountId, channelId, level, money, eventType);
	}

	/**
	 * 充值请求
	 */
	public void onCharge(String orderId, int iapId, int currencyAmount, String currencyType,
			int virtualCurrencyAmount, String paymentType, int accountId, int channelId,
			int level, int money, String eventType) {
		msgCollection.OnCharge(orderId, iapId, currencyAmount, currencyType,
				virtualCurrencyAmount, paymentType, accountId, channelId, level, money, eventType);
	}
	
	
	
	/**
	 * 充值结果
	 */
	public void onChargeResult(int orderId, String result, int accountId, String eventType) {
		msgCollection.OnChargeResult(orderId, result, accountId, eventType);
		
	}
	
	/**
	 * 虚拟货币流通记录
	 * @param reason 1:系统赠送 2：游戏时长 3：系统扣除
	 */
	public void onVirtualCurrency(int virtualCurrentAmount, int reason,
			int accountId, int channelId, int level, int money, String eventType) {
		msgCollection.OnVirtualCurrency(virtualCurrentAmount, reason, accountId, channelId, level, money, eventType);
	}
	
	
	public void setiCallBackFiveMinPersons(
			ICallBackFiveMinPersons iCallBackFiveMinPersons) {
		msgCollection.setiCallBackFiveMinPersons(iCallBackFiveMinPersons);
	}
	
	/**
	 * 5分钟进入服务器的最高人数
	 */
	public HashMap<String, Object> getAndResetFiveMinPersons() {
		// Queues a fresh FIVEMINPERSON sample and then drains that type, so the result bundles the
		// new sample with anything still pending. It is null when the type holds nothing, for
		// instance when no callback is set and nothing was queued before.
		msgCollection.getAndResetFiveMinPersons();
		HashMap<String, Object> fiveMinCountMsg = staticsMessage.getSendMsg(BaseData.DataType.FIVEMINPERSON.getName());
		return fiveMinCountMsg;
	}
}
