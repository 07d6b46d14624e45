/*
 * Turns game events into compact maps keyed by single letters and queues them in the shared
 * StaticsMessage under a type name. Each event method first checks its own ConfigurationData and
 * returns without queuing when collection is off. That configuration is a default instance until
 * setConfigData is called. areaId is stamped into every message, so setAreaId must run before
 * events for the value to be right. Letters are assigned per message type, so the same key can
 * carry different fields in different types.
 */
package com.jalrevex.datatrans.logic;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.commondata.ConfigurationData;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 将消息根据type值进行区分,消息内容放入HashMap后按type加入对应队列.
 */
public class MsgCollection {
	private Logger logger = LoggerFactory.getLogger(MsgCollection.class);
	/**
	 * Read by every event method and replaced through DataManager.setPropDataAndInitSendRunnable.
	 */
	private ConfigurationData configData = new ConfigurationData();
	
	/**
	 * Stays 1 until onStart or setAreaId sets it.
	 */
	private int areaId = 1;
	private ICallBackFiveMinPersons iCallBackFiveMinPersons;
	
	public void setiCallBackFiveMinPersons(
			ICallBackFiveMinPersons iCallBackFiveMinPersons) {
		this.iCallBackFiveMinPersons = iCallBackFiveMinPersons;
	}
	/**
	 * 设置游戏服Id
	 * @param areaId
	 */
	public void setAreaId(int areaId)
	{
		this.areaId = areaId;
	}
	
	/**
	 * 回调获取5分钟内玩家最高进入人数
	 */
	public void getAndResetFiveMinPersons() {
		// Does nothing when collection is off. With no callback set it logs an error and queues
		// nothing, so DataManager's drain returns only what was already pending.
		if (!configData.isFunctionOpen()) {
			return;
		}
		if (iCallBackFiveMinPersons == null) {
			logger.error("iCallbackFiveMinPers is null");
			return;
		}
		
		int count = iCallBackFiveMinPersons.getFiveMinPersons();

		HashMap<String, Object> object = new HashMap<String, Object>();
		// "e" holds areaId here, as in account messages, while consume messages use "e" for
		// accountId.
		object.put("e", areaId);
		object.put("m", count);
		// The timestamp goes under "n" here, whereas consume and virtual-currency messages put it
		// under "j".
		object.put("n", System.currentTimeMillis());

		addMsgToQueue(object, BaseData.DataType.FIVEMINPERSON.getName());
	}
	
	
	/**
	 * 设置收集配置.
	 * 
	 * @param configData
	 */
	public void setConfigData(ConfigurationData configData) {
		this.configData = configData;
	}

	/**
	 * 帐户数据
	 */
	public void onAccountData(int accountId, String deviceGuild,
			String channelId, String accountName, int level, double money,
			double virtualMoney1, double virtualMoney2, double virtualMoney3,
			String eventType) {
		if (!configData.isFunctionOpen()) {
			return;
		}
		HashMap<String, Object> object = new HashMap<String, Object>();
		object.put("a",eventType);
		object.put("b", accountId);
		object.put("c", deviceGuild);
		object.put("d", channelId);
		object.put("e", areaId);
		object.put("f", accountName);
		object.put("g", level);
		object.put("h", money);// 元宝
		object.put("i", virtualMoney1);// 铜币
		object.put("j", virtualMoney2);// 自定义
		object.put("k", virtualMoney3);// 自定义
		object.put("n", System.currentTimeMillis());
		addMsgToQueue(object, BaseData.DataType.ACCOUNT.getName());
	}

	/**
	 * 消耗消息写入队列
	 */
	public void OnConsum(int item, int itemNumber, int price, int accountId, int channelId, int level, int money, String eventType) {
		if (!configData.isFunctionOpen()) {
			return;
		}
		// Consume events are also filtered per item, so items the configuration does not select
		// are dropped.
		if (!configData.isNeedToColc(item)) {
			return;
		}
		HashMap<String, Object> object = new HashMap<String, Object>();
		object.put("a",eventType);
		object.put("b", item);
		object.put("c", itemNumber);
		object.put("d", price);
		object.put("e", accountId);
		object.put("f", areaId);
		object.put("g", level);
		object.put("h", money);// 元宝
		object.put("i", channelId);
		object.put("j", System.currentTimeMillis());
		addMsgToQueue(object, BaseData.DataType.CONSUM.getName());
	}

	/**
	 * 充值消息写入队列
	 */
  public void OnCharge(String orderId, int iapId, int currencyAmount, String currencyType, 
			  int virtualCurrencyAmount , String paymentType, int accountId, int channelId, int level, int money, String eventType) {
		if (!configData.isFunctionOpen()) {
            return;
        }
        HashMap<String, Object> object = new HashMap<String, Object>();
        object.put("a",eventType);
        object.put("b", orderId);
        object.put("c", iapId);
        object.put("d", currencyAmount);
        object.put("e", currencyType);
        object.put("f", virtualCurrencyAmount);
        object.put("g", paymentType);
        object.put("h", accountId);
		object.put("j", areaId);
		object.put("k", level);
		object.put("l", money);// 游戏币
		object.put("m", channelId);
		object.put("n", System.currentTimeMillis());
        // Charge requests and charge results share the RECHARGE queue and its size count, so they
        // are batched and flushed together.
        addMsgToQueue(object, BaseData.DataType.RECHARGE.getName());
    }

    /*
    	充值结果
     */
    public void OnChargeResult(int orderId, String result, int accountId, String eventType) {
        if (!configData.isFunctionOpen()) {
            return;
        }
        HashMap<String, Object> object = new HashMap<>();
        object.put("a", eventType);
        object.put("b", orderId);
		object.put("i", result);
		object.put("h", accountId);
		object.put("j", areaId);
		object.put("n", System.currentTimeMillis());
        // In this message "b" holds an int orderId, while OnCharge puts a String there, and "i"
        // carries the result.
        addMsgToQueue(object, BaseData.DataType.RECHARGE.getName());
    }
    
    /**
     * 虚拟货币流动数据
     */
    public void OnVirtualCurrency(int virtualCurrentAmount, int reason, int accountId, int channelId, int level, int money, String eventType) {
        if (!configData.isFunctionOpen()) {
            return;
        }
        HashMap<String, Object> object = new HashMap<String, Object>();
		object.put("a", eventType);
		object.put("b", virtualCurrentAmount);
		object.put("c", reason);
		object.put("d", accountId);
		object.put("f", areaId);
		object.put("g", level);
		object.put("h", money);// 元宝
		object.put("i", channelId);
		object.put("j", System.currentTimeMillis());
		addMsgToQueue(object, BaseData.DataType.VIRTUALCURRENCY.getName());
    }

	/**
	 * 消息进入队列.
	 * 
	 * @param data
	 * @param msgType
	 *            消息类型
	 */
	private void addMsgToQueue(HashMap<String, Object> data, String msgType) {
		// Goes through the singleton, so every message lands in DataManager's StaticsMessage and
		// can trigger a flush and a network send on the calling thread.
		DataManager.getInstance().getStaticsMessage().addMessage(data, msgType);
	}
}
