/*
 * Aggregates consumption messages into records keyed by event type, then item, then area, and
 * flushes them as rows through ProcData. MsgProc decodes each message with the consumption key
 * table, so setDbMping must be called first. It finds or creates the matching ConsumBaseRecord and
 * then counts according to the event. Create and used events count every message into the
 * frequency and histograms. Purchase events add to the frequency every time, but add to the
 * histograms only the first time an area/account pair buys that item, which is tracked in
 * itemBuyers. saveData walks consumData and, for purchases, takes the distinct buyer count from
 * itemBuyers.
 */
package com.jalrevex.statics.data.consum;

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

/**
 * 关于消费的总的管理
 * 
 *
 */
public class ConsumManager implements IStatisticsData {

    /**
     * key----- 消费的事件名
     * 
     * value------HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>Item,areaId,数据信息
     */
    private ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>> consumData = new ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>>();
    /**
     * key-----areaId
     * 
     * value----------- HashMap<Integer, HashSet<Long>>------Item-------由areaId和accountId生成的key
     */
    private ConcurrentHashMap<Integer, HashMap<Integer, HashSet<Long>>> itemBuyers = new ConcurrentHashMap<Integer, HashMap<Integer, HashSet<Long>>>();

    /**
     * Needed by MsgProc to turn field names into short keys.
     */
    private BaseDataMaping dbMping;

    public void setDbMping(BaseDataMaping dbMping) {
        this.dbMping = dbMping;
    }

    /**
     * @return the consumData
     */
    public ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>> getConsumData() {
        return consumData;
    }

    @Override
    public synchronized void MsgProc(List<HashMap<String, Object>> dataList, String msgType) {

        for (HashMap<String, Object> data : dataList) {
            // Event name stored under the consumption key for "event".
            String eventType = (String) data.get(dbMping.getCousumValue("event"));
            HashMap<Integer, HashMap<Integer, ConsumBaseRecord>> itemDataMap = consumData.get(eventType);
            if (itemDataMap == null) {
                itemDataMap = new HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>();
                consumData.put(eventType, itemDataMap);
            }

            // 处理Item 级别的消息
            int areaId = (Integer) data.get(dbMping.getCousumValue("areaId"));
            // Every field is unboxed directly, so a message missing any of them throws
            // NullPointerException and stops the rest of the batch.
            int accountId = (Integer) data.get(dbMping.getCousumValue("accountId"));
            int item = (Integer) data.get(dbMping.getCousumValue("item"));
            int itemNumber = (Integer) data.get(dbMping.getCousumValue("itemNumber"));
            int realMoney = (Integer) data.get(dbMping.getCousumValue("money"));
            int level = (Integer) data.get(dbMping.getCousumValue("level"));
            int channelId = (Integer) data.get(dbMping.getCousumValue("channelId"));

            // Nested maps and the record are created on first sight, so any event, item and area
            // combination gets a record.
            HashMap<Integer, ConsumBaseRecord> areaDataMap = itemDataMap.get(item);
            if (areaDataMap == null) {
                areaDataMap = new HashMap<Integer, ConsumBaseRecord>();
                itemDataMap.put(item, areaDataMap);
            }

            ConsumBaseRecord consumBaseRecord = areaDataMap.get(areaId);
            if (consumBaseRecord == null) {
                consumBaseRecord = new ConsumBaseRecord();
                areaDataMap.put(areaId, consumBaseRecord);
            }

            // 添加对应的消息的数据
            if (eventType.equals(BaseData.EventType.CONSUM_CREAT.getName()) || BaseData.EventType.CONSUM_USED.getName().equals(eventType)) {
                consumBaseRecord.addFrequency();
                consumBaseRecord.addVipPersonEachArea(realMoney);

                // 渠道总人数
                consumBaseRecord.addChannelPerson(channelId);
                // 等级总人数
                consumBaseRecord.addLevelPerson(level);
            } else if (BaseData.EventType.CONSUM_PURCHASE.getName().equals(eventType)) {
                // This key, built from the area and account ids, identifies the buyer in the
                // per-item set.
                long key = ServerUtils.getLongKey(areaId, accountId);

                HashMap<Integer, HashSet<Long>> itemBuyersEachArea = itemBuyers.get(areaId);
                if (itemBuyersEachArea == null) {
                    itemBuyersEachArea = new HashMap<Integer, HashSet<Long>>();
                    itemBuyers.put(areaId, itemBuyersEachArea);
                }

                HashSet<Long> accountSets = itemBuyersEachArea.get(item);
                if (accountSets == null) {
                    accountSets = new HashSet<Long>();
                    itemBuyersEachArea.put(item, accountSets);
                }
                // add returns false for a repeat buyer. For example, if account 7 buys item 3
                // twice in area 1, the frequency is 2, each histogram gets 1, and the buyer set
                // size is 1.
                boolean ret = accountSets.add(key);
                if(ret) {
                	consumBaseRecord.addVipPersonEachArea(realMoney);
	                // 渠道总人数
	                consumBaseRecord.addChannelPerson(channelId);
	                // 等级总人数
	                consumBaseRecord.addLevelPerson(level);
                }
                
                consumBaseRecord.addFrequency();
            }

            // Runs for every event type, so an event matching none of the branches still creates a
            // record and adds to the quantity without counting a frequency.
            consumBaseRecord.addTotalNumByArea(itemNumber);
        }

    }

    /**
     * 将当前数据保存到数据库里
     */
    public void saveDateToDb() {
        saveData(false);
    }
    
    /**
     * 保存数据并清除内存
     */
    public void saveDateToDbAndClearData() {
        saveData(true);
    }

    /**
     * Flattens the three-level map into one row per event, item and area, then writes all rows in
     * a single insert.
     */
    public synchronized void saveData(boolean isClearData) {
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> tempMap = null;
        for (Map.Entry<String, HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>> itemData : consumData.entrySet()) {
            String eventType = itemData.getKey();
            int item = 0;
            int areaId = 0;
            int totalPersons = 0;
            int totalFrequency = 0;
            int totalNumber = 0;
            String levelData = null;
            String vipData = null;
            String channelData = null;

            HashMap<Integer, HashMap<Integer, ConsumBaseRecord>> itemDataMap = itemData.getValue();
            for (Map.Entry<Integer, HashMap<Integer, ConsumBaseRecord>> areaData : itemDataMap.entrySet()) {
                // 物品的ID
                item = areaData.getKey();
                HashMap<Integer, ConsumBaseRecord> areaDataMap = areaData.getValue();
                for (Map.Entry<Integer, ConsumBaseRecord> consumBase : areaDataMap.entrySet()) {
                    areaId = consumBase.getKey();

                    ConsumBaseRecord consumBaseRecord = consumBase.getValue();
                    EachTotalPerson personData = consumBaseRecord.getPersonData();
                    if(personData == null) {
                    	continue;
                    }
                    
                    // 购买物品的情况下才计算总人数
                    if (eventType.equals(BaseData.EventType.CONSUM_PURCHASE.getName())) {
                        totalPersons = getPersonByItemAndArea(item, areaId);
                    }
                    
                    // 总的人次数
                    else {
                        totalPersons = personData.getFrequency();
                    }

                    totalNumber = consumBaseRecord.getTotalNumber();
                    totalFrequency = personData.getFrequency();
                    levelData = personData.getLevelPersons();
                    channelData = personData.getChannelPersons();
                    vipData = personData.getVipPersons();
                    
                    tempMap = new HashMap<String, Object>();
                    tempMap.put("eventType", eventType);
                    tempMap.put("item", item);
                    tempMap.put("areaId", areaId);
                    tempMap.put("totalPersons", totalPersons);
                    tempMap.put("totalFrequency", totalFrequency);
                    tempMap.put("totalNumber", totalNumber);
                    tempMap.put("levelData", levelData);
                    tempMap.put("vipData", vipData);
                    tempMap.put("channelData", channelData);
                    dataList.add(tempMap);

                }
            }
        }
        ProcData.getInstance().insertToDb(dataList, BaseData.DataType.CONSUM.getName());
        // Both maps are cleared together. If only consumData were cleared, a buyer still in
        // itemBuyers would not be counted into the histograms of the new record.
        if(isClearData)
        {
            consumData.clear();
            itemBuyers.clear();
        }
    }

    /**
     * Returns 0 when the area or the item has never seen a purchase.
     */
    public int getPersonByItemAndArea(int item, int areaId) {
        HashMap<Integer, HashSet<Long>> personMap = itemBuyers.get(areaId);
        if (personMap == null) {
            return 0;
        }

        HashSet<Long> persons = personMap.get(item);
        if (persons == null) {
            return 0;
        }

        return persons.size();
    }

}
