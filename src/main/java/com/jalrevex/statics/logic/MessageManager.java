/*
 * Holds the process-wide singleton that owns the per-type statistics managers and routes incoming
 * message batches to them by message type. init must run before msgTransf or either save method:
 * it configures Redis and starts the daily timer, which stores its first run time back here. It
 * then builds the account and recharge managers and loads the consumption and virtual-currency
 * managers from the database for that time. It also shares one BaseDataMaping with three of them
 * and starts a save thread plus five per-type handler threads. It also rereads config.properties
 * on request and returns it as a ConfigurationData or as JSON.
 */
package com.jalrevex.statics.logic;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.commondata.ConfigurationData;
import com.jalrevex.commondata.JacksonCommon;
import com.jalrevex.statics.data.BaseDataMaping;
import com.jalrevex.statics.data.account.AccountManager;
import com.jalrevex.statics.data.consum.ConsumManager;
import com.jalrevex.statics.data.recharge.RechagerManager;
import com.jalrevex.statics.data.virtualcurrency.VirtualCurrencyManager;
import com.jalrevex.statics.redisclient.JedisManager;
import com.jalrevex.statics.thread.HandleStatisticsRunnable;
import com.jalrevex.statics.thread.SaveDataIntervalRunable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息管理类，负责分发消息任务
 */
public class MessageManager {
	
	private static final Logger logger = LoggerFactory.getLogger(MessageManager.class);
	
	/**
	 * 单例
	 */
	private static MessageManager messageManager = new MessageManager();
	/**
	 * 消费管理类
	 */
	private ConsumManager consumManager;
	/**
	 * 虚拟币管理类
	 */
	private VirtualCurrencyManager virtualCurrencyManager;
	/**
	 * 账户管理类
	 */
	private AccountManager accountManager;
	/**
	 * 充值管理类
	 */
	private RechagerManager rechagerManager;
	/**
	 * 每日定时任务
	 */
	private DailyTimerTask dailyTimerTask;
	/**
	 * 间隔保存数据的任务
	 */
	private SaveDataIntervalRunable saveDataIntervalRunable;
	/**
	 * 数据库数据管理类
	 */
	private BaseDataMaping dbMaping = new BaseDataMaping();
	/**
	 * prop文件监听
	 */
	private MonitorConfig monitorConfig;
	/**
	 * redis缓存管理
	 */
	private JedisManager jedisManager;
	/**
	 * 每日定时任务的执行时间
	 */
	private Date date;
	
	/**
	 * 私有构造函数
	 */
	private MessageManager() {
		
	}
	
	/**
	 * Null until initJedisManager gets a non-empty host and a positive port.
	 */
	public JedisManager getJedisManager() {
		return jedisManager;
	}
	
	/**
	 * 返回单例
	 * @return
	 */
	public static MessageManager getInstance(){
		return messageManager;
	}
	
	public Date getDate() {
		return date;
	}

	/**
	 * Set by DailyTimerTask.startDailyTask with the timer's first run time; init reads it back
	 * right after starting the timer.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * 初始化消息管理管
	 * @param jedisHost
	 * @param jedisPort
	 */
	public void init(String jedisHost, int jedisPort) {
		
		//初始化Jedis
        initJedisManager(jedisHost, jedisPort);
		//每日定时器开启
		dailyTimerTask = new DailyTimerTask();
		// Must come before the getDate call below, because startDailyTask is what stores the date
		// the two database loads use.
		dailyTimerTask.startDailyTask();
		//初始化账户管理
		accountManager = new AccountManager();
		//初始化充值管理
		rechagerManager = new RechagerManager();
		// The first scheduled run time in epoch milliseconds, passed as the date to both
		// ProcData.getLogicData loads.
		long time = MessageManager.getInstance().getDate().getTime();
		//初始化消费管理(从数据库获取)
		consumManager = (ConsumManager)ProcData.getInstance().getLogicData(BaseData.DataType.CONSUM.getName(), time);
		//初始化虚拟币管理(从数据库获取)
		virtualCurrencyManager = (VirtualCurrencyManager)ProcData.getInstance().getLogicData(BaseData.DataType.VIRTUALCURRENCY.getName(), time);
		
		//将数据库数据管理注入
		accountManager.setDbMping(dbMaping);
		// With the account manager above, these three share the single dbMaping instance and are
		// the managers flushed by saveDataToDb below.
		consumManager.setDbMping(dbMaping);
		virtualCurrencyManager.setDbMping(dbMaping);
		
		// Interval saving runs on its own thread, separate from the daily timer; each init call
		// starts another one.
		saveDataIntervalRunable = new SaveDataIntervalRunable();
		Thread saveDataIntervalThread = new Thread(saveDataIntervalRunable);
		saveDataIntervalThread.start();
		
		startDataProcRunnable();
	}
	
	/**
	 * Creates and configures a JedisManager only when host is non-null and non-empty and port is
	 * positive; otherwise it logs an error and leaves jedisManager as it was, e.g. port 0 is
	 * rejected.
	 */
	public void initJedisManager(String host, int port) {
        //开启缓存的配置
        if (host != null && !host.equals("") && port > 0) {
            jedisManager = new JedisManager();
            jedisManager.init(host, port);
        }
        else {
        	logger.error("jedis init failed");
        }
	}
	
	/**
	 * 开启prop监听
	 */
	public void startConfigMonitor()
	{
		// Each call replaces monitorConfig with a new monitor and initializes it.
		monitorConfig = new MonitorConfig();
		monitorConfig.initMonitor();
	}
	
	/**
	 * Starts one HandleStatisticsRunnable thread per message type, five in all: account, recharge,
	 * consumption, virtual currency and five-minute online count; the threads are not kept in
	 * fields.
	 */
	public void startDataProcRunnable(){
		HandleStatisticsRunnable handleAccMsgRunnable = new HandleStatisticsRunnable(BaseData.DataType.ACCOUNT.getName());
		Thread accThread = new Thread(handleAccMsgRunnable);
		accThread.start();
		HandleStatisticsRunnable handleRechargeMsgRunnable = new HandleStatisticsRunnable(BaseData.DataType.RECHARGE.getName());
		Thread rechargeThread = new Thread(handleRechargeMsgRunnable);
		rechargeThread.start();
		HandleStatisticsRunnable handleConsumMsgRunnable = new HandleStatisticsRunnable(BaseData.DataType.CONSUM.getName());
		Thread consumThread = new Thread(handleConsumMsgRunnable);
		consumThread.start();
		HandleStatisticsRunnable handleVirtaulMsgRunnable = new HandleStatisticsRunnable(BaseData.DataType.VIRTUALCURRENCY.getName());
		Thread virtaulThread = new Thread(handleVirtaulMsgRunnable);
		virtaulThread.start();
		HandleStatisticsRunnable handleFIVEMINPERSONMsgRunnable = new HandleStatisticsRunnable(BaseData.DataType.FIVEMINPERSON.getName());
		Thread fiveMinPersonThread = new Thread(handleFIVEMINPERSONMsgRunnable);
		fiveMinPersonThread.start();
	}
	
	/**
	 * 消息处理
	 * @param datas
	 * @param msgType
	 */
	public void msgTransf(List<HashMap<String, Object>> datas, String msgType)
	{
		//账户数据处理
		if(msgType.equals(BaseData.DataType.ACCOUNT.getName())){
			accountManager.MsgProc(datas,msgType);
		}
		//消费数据处理
		else if(msgType.equals(BaseData.DataType.CONSUM.getName())){
			consumManager.MsgProc(datas,msgType);
			
		}
		//充值数据处理
		else if(msgType.equals(BaseData.DataType.RECHARGE.getName())){
			rechagerManager.MsgProc(datas,msgType);
			
		}
		//虚拟币数据处理
		else if(msgType.equals(BaseData.DataType.VIRTUALCURRENCY.getName())){
			virtualCurrencyManager.MsgProc(datas,msgType);
		}
		//五分钟在线人数由账户管理处理
		else if(msgType.equals(BaseData.DataType.FIVEMINPERSON.getName())){
			// Five-minute online counts share accountManager with account data; msgType is passed
			// along so the manager can tell them apart.
			accountManager.MsgProc(datas,msgType);
		}
		else {
			// An unmatched type is only logged, and the batch is not processed.
			logger.error("unkonwn message!");
		}
	}
	
	/**
	 * Rereads config.properties on every call and serializes the result with JacksonCommon.
	 */
	public String getConfigProertiesData(String guid)
	{
		ConfigurationData configurationData = getConfigData();
		String data = JacksonCommon.getInstance().writeObjectJson(configurationData);
		return data;
	}
	
	public ConfigurationData getConfigData()
	{
		InputStream fis = null;
		ConfigurationData configData = null;
		try {
				// Resolved against the working directory as ../config/config.properties, using the
				// platform separator.
				String path = ".." + File.separator + "config"
					+ File.separator + "config.properties";
			
			fis = new FileInputStream(path);
			Properties p = new Properties();
			
			// If the file cannot be opened, configData is still null and null is returned; if
			// loading or parsing fails after this line, the partly filled object is returned.
			configData = new ConfigurationData();
			p.load(fis);
			
			configData.analyzeProperties(p);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return configData;
	}

	
	/**
	 * Saves consumption, then virtual currency, then account data; recharge data is not included.
	 */
	public void saveDataToDb() {
		consumManager.saveDateToDb();
		virtualCurrencyManager.saveDateToDb();
		accountManager.saveDateToDb();
	}

	/**
	 * Same order as saveDataToDb, but each manager also clears its data after saving.
	 */
	public void saveDataToDbAndClearData() {
		consumManager.saveDateToDbAndClearData();
		virtualCurrencyManager.saveDateToDbAndClearData();
		accountManager.saveDateToDbAndClearData();
	}
	
}
