/*
 * Aggregates virtual currency log rows in memory and writes the totals out on demand. MsgProc
 * reads each row's fields through column names supplied by the BaseDataMaping, so setDbMping must
 * run first. It then files the row into a record keyed by event, reason and area, and for the used
 * event also records the account in a per-area, per-reason set for distinct counting. saveData
 * flattens every record into a row map, hands the list to ProcData under the VIRTUALCURRENCY data
 * type and can clear both maps afterwards. Both methods lock the same instance, so a save never
 * sees a half-processed batch.
 */
package com.jalrevex.statics.data.virtualcurrency;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.commondata.ServerUtils;
import com.jalrevex.statics.data.BaseDataMaping;
import com.jalrevex.statics.data.EachTotalPerson;
import com.jalrevex.statics.data.IStatisticsData;
import com.jalrevex.statics.logic.ProcData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualCurrencyManager implements IStatisticsData {
	private BaseDataMaping dbMping;	
	//<字段事件, <原因, <区ID， 数值>>>
	private ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>>> virtualCurrencyRecord = new ConcurrentHashMap<String, HashMap<Integer,HashMap<Integer,VirtualCurrencyBaseRecord>>>();
	//<区ID, <原因ID，去重后的人数>>
	private ConcurrentHashMap<Integer, HashMap<Integer, HashSet<Long>>> personCount = new ConcurrentHashMap<Integer, HashMap<Integer, HashSet<Long>>>();
	public void setDbMping(BaseDataMaping dbMping) {
		this.dbMping = dbMping;
	}
	/**
	 * Returns the live map itself, so callers see, and can change, the current aggregation.
	 */
	public ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>>> getVirtualCurrencyRecord() {
		return virtualCurrencyRecord;
	}
	@Override
	public synchronized void MsgProc(List<HashMap<String, Object>> dataList, String msgType) {
		for(HashMap<String, Object> data : dataList){
			String eventType = (String)data.get(dbMping.getVirCurrencyValue("event"));//事件
			// Missing levels of the event, reason and area nesting are created on first use, so
			// the first row for a combination starts from a fresh record.
			HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>> reasonMap = virtualCurrencyRecord.get(eventType);
			if(reasonMap ==  null){
				reasonMap = new HashMap<Integer,HashMap<Integer,VirtualCurrencyBaseRecord>>();
				virtualCurrencyRecord.put(eventType, reasonMap);
			}
			
			// Each field is fetched by its mapped column name and cast; a missing value makes the
			// Integer unboxing throw NullPointerException, and a value of another type throws
			// ClassCastException, ending the rest of the batch.
			int accountId = (Integer)data.get(dbMping.getVirCurrencyValue("accountId"));//账号ID
			int areaId = (Integer)data.get(dbMping.getVirCurrencyValue("areaId"));//区ID
			int virtualCurAmount = (Integer)data.get(dbMping.getVirCurrencyValue("virtualCurrentAmount"));//虚拟货币值
			int reason = (Integer)data.get(dbMping.getVirCurrencyValue("reason"));//原因
			int realMoney = (Integer)data.get(dbMping.getVirCurrencyValue("money"));//真实人民币
			int level = (Integer)data.get(dbMping.getVirCurrencyValue("level"));//等级
			int channelId = (Integer)data.get(dbMping.getVirCurrencyValue("channelId"));//渠道
			
			HashMap<Integer, VirtualCurrencyBaseRecord> areaDataMap = reasonMap.get(reason);
			if(areaDataMap == null){
				areaDataMap = new HashMap<Integer, VirtualCurrencyBaseRecord>();
				reasonMap.put(reason, areaDataMap);
			}
			VirtualCurrencyBaseRecord vCurrencyBaseRecord = null;
			
			vCurrencyBaseRecord = areaDataMap.get(areaId);
			if(vCurrencyBaseRecord == null) {//没有数据，新建一条
				vCurrencyBaseRecord = new VirtualCurrencyBaseRecord();
				areaDataMap.put(areaId, vCurrencyBaseRecord);
			}
			//使用事件按<区ID, 原因>记录去重后的账号
			if(BaseData.EventType.VIRTUALCURRENCY_USED_EVENTTYPE.getName().equals(eventType)){
				// The area and account are combined into one long key that goes into a HashSet, so
				// repeated use by one account counts once: three uses by one account in area 2 for
				// reason 5 leave a set of size 1.
				long key = ServerUtils.getLongKey(areaId, accountId);
				HashMap<Integer, HashSet<Long>> personsEachArea = personCount.get(areaId);
				if(personsEachArea == null){
					personsEachArea = new HashMap<Integer, HashSet<Long>>();
					personCount.put(areaId, personsEachArea);
				}
				
				HashSet<Long> personsEachReason = personsEachArea.get(reason);
				if(personsEachReason == null){
					personsEachReason = new HashSet<Long>();
					personsEachArea.put(reason, personsEachReason);
					}
				
				personsEachReason.add(key);
			}
			
			//根据真实值记录
			vCurrencyBaseRecord.addFrequency();
			//等级
			vCurrencyBaseRecord.addLevelPerson(level);
			//渠道
			vCurrencyBaseRecord.addChannelPerson(channelId);
			//vip
			vCurrencyBaseRecord.addVipPersonEachArea(realMoney);
			// The money total sums the virtual currency amount, while realMoney above only drives
			// the VIP tally; frequency grows by one per row for every event type.
			vCurrencyBaseRecord.addTotalMomey(virtualCurAmount);
			
		}
	}
	
	public void saveDateToDb(){
		saveData(false);
	}
	
	public void saveDateToDbAndClearData(){
		saveData(true);
	}
	
	/**
	 * Walks event, then reason, then area, and builds one output row per record; the locals
	 * declared before the inner loops are reassigned for each record before use.
	 */
	private synchronized void saveData(boolean isClearData)	{
		List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> tempMap = null;
		
		// Taken once, so every row of one save carries the same timestamp.
		long generationTime = System.currentTimeMillis();
		for (Map.Entry<String, HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>>> itemData : virtualCurrencyRecord.entrySet())
		{
			String eventType = itemData.getKey();
			int reason = 0;
			int areaId = 0;
			int totalPersons = 0;
			int totalFrequency = 0;
			int totalMoney = 0;
			String levelData = null;
			String vipData = null;
			String channnelData = null;
			
			HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>> itemDataMap = itemData.getValue();
			
			for(Map.Entry<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>> areaData : itemDataMap.entrySet()) {
				reason = areaData.getKey();
				HashMap<Integer, VirtualCurrencyBaseRecord> areaDataMap = areaData.getValue();
				
				for(Map.Entry<Integer, VirtualCurrencyBaseRecord> virtualCurrencyBase : areaDataMap.entrySet()){
					areaId = virtualCurrencyBase.getKey();
					VirtualCurrencyBaseRecord virtualCurrencyBaseRecord = virtualCurrencyBase.getValue();
					EachTotalPerson personData = virtualCurrencyBaseRecord.getPersonData();

					if (personData == null)
					{
						continue;
					}
					//消耗和奖励设置人数
					if (eventType.equals(BaseData.EventType.VIRTUALCURRENCY_USED_EVENTTYPE.getName())){
						//使用虚拟货币的人数为人数去重
						totalPersons = getPersonByArea(areaId, reason);
					} else {
						// For every other event the person count equals the frequency, so a reward
						// seen three times reports three persons even if all three came from one
						// account.
						totalPersons = personData.getFrequency();
					}
					totalMoney = virtualCurrencyBaseRecord.getTotalMoney();
					totalFrequency = personData.getFrequency();
					levelData = personData.getLevelPersons();
					vipData = personData.getVipPersons();
					channnelData = personData.getChannelPersons();
				
					tempMap = new HashMap<String, Object>();
					// insertVirtualCurrencySql in SqlCreator reads these same key names, apart
					// from generationTime.
					tempMap.put("generationTime", generationTime);
					tempMap.put("eventType", eventType);
					tempMap.put("reason", reason);
					tempMap.put("areaId", areaId);
					tempMap.put("totalPersons", totalPersons);
					tempMap.put("totalFrequency", totalFrequency);
					tempMap.put("totalMoney", totalMoney);
					tempMap.put("levelData", levelData);
					tempMap.put("vipData", vipData);
					tempMap.put("channelData", channnelData);
					dataList.add(tempMap);
				}
				
			}
		}
		// The insert call is made even when there are no records, with an empty list.
		ProcData.getInstance().insertToDb(dataList, BaseData.DataType.VIRTUALCURRENCY.getName());

		if (isClearData)
		{
			// Both maps are cleared together, so the distinct-account sets stay in step with the
			// records and the next period counts accounts afresh.
			virtualCurrencyRecord.clear();
			personCount.clear();
		}
	}

	/**
	 * 获取去重后的不同区对应原因的消耗总人数
	 * 
	 * @param areaId 区ID
	 * @param reason 原因
	 */
	public int getPersonByArea(int areaId, int reason) {
		// Returns 0 when either the area or the reason has no set, which holds for any combination
		// that never saw a used event.
		HashMap<Integer, HashSet<Long>> personsEachArea = personCount.get(areaId);
		
		if(personsEachArea == null)	{
			return 0;
		}
		
		HashSet<Long> persons = personsEachArea.get(reason);
		
		if(persons == null) {
			return 0;
		}
		
		return persons.size();
	}
}
