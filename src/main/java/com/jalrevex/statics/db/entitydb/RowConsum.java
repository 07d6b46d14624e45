/*
 * Loads one day's consumption statistics from the consum table into a ConsumManager, and can print
 * them for inspection. selectPrivate turns the date into a generation_time parameter and runs the
 * query through DBEasy. It files each row into a three-level map keyed by event-type name, item
 * and area id, and fills the record's total, frequency, and level, vip and channel maps.
 * spliteData parses those packed key:value columns. dateTest walks the same nested map and prints
 * one line per record.
 */
package com.jalrevex.statics.db.entitydb;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.statics.data.EachTotalPerson;
import com.jalrevex.statics.data.consum.ConsumBaseRecord;
import com.jalrevex.statics.data.consum.ConsumManager;
import com.jalrevex.statics.db.DBEasy;
import com.jalrevex.statics.db.DbUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.rowset.CachedRowSet;

import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消耗数据的装载
 */
public class RowConsum {

    private static final Logger logger = LoggerFactory.getLogger(RowConsum.class);

    /**
     * The ps and rs arguments are reassigned before use, so any values the caller passes are
     * ignored and the caller's variables never see the new statement or row set. Both are closed
     * in finally. Any failure, including a parse error in spliteData, reaches the caller as a
     * RuntimeException with the cause attached.
     */
    public static ConsumManager selectPrivate(Connection con, PreparedStatement ps, CachedRowSet rs, long date) throws SQLException {
        logger.debug("load Consum data");
        String sql = "select * from consum where generation_time = ?";
        ConsumManager consumManager = new ConsumManager();
        try {
            ps = con.prepareStatement(sql);
            String generationTime = DbUtils.convertLongToDate2(date);
            rs = DBEasy.doPrivateQuery(ps, sql, new Object[]{generationTime});

            // A null result returns the empty manager. The return still passes through finally,
            // which closes the statement.
            if (rs == null) {
                return consumManager;
            }
            StopWatch loadConsum = new Slf4JStopWatch("loadConsum");

            ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>> consumData = consumManager.getConsumData();
            while (rs.next()) {
                String eventType = null;
                int type = rs.getInt("event_type");
                // Codes 0, 1 and 2 map to the purchase, used and create names. Any other code, for
                // example 7, skips the row through continue, so no map entries are created for it.
                if (type == 0) {
                    eventType = BaseData.EventType.CONSUM_PURCHASE.getName();
                } else if (type == 1) {
                    eventType = BaseData.EventType.CONSUM_USED.getName();
                } else if (type == 2) {
                    eventType = BaseData.EventType.CONSUM_CREAT.getName();
                } else {
                    continue;
                }
                // Each level is created the first time it is seen. A row with code 1, item 1001
                // and area 3 is stored under [used name][1001][3].
                HashMap<Integer, HashMap<Integer, ConsumBaseRecord>> itemDataMap = consumData.get(eventType);
                if (itemDataMap == null) {
                    itemDataMap = new HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>();
                    consumData.put(eventType, itemDataMap);
                }
                int item = rs.getInt("item");
                HashMap<Integer, ConsumBaseRecord> areaDataMap = itemDataMap.get(item);
                if (areaDataMap == null) {
                    areaDataMap = new HashMap<>();
                    itemDataMap.put(item, areaDataMap);
                }
                int areaId = rs.getInt("area_id");
                ConsumBaseRecord consumBaseRecord = areaDataMap.get(areaId);
                if (consumBaseRecord == null) {
                    consumBaseRecord = new ConsumBaseRecord();
                    areaDataMap.put(areaId, consumBaseRecord);
                }
                // If two rows share event type, item and area, the same record object is reused
                // and set again from the later row.
                consumBaseRecord.setTotalNumber(rs.getInt("total_number"));

                EachTotalPerson personData = consumBaseRecord.getPersonData();
                personData.setFrequency(rs.getInt("total_frequency"));

                String levelData = rs.getString("level_data");
                String vipData = rs.getString("vip_data");
                String channelData = rs.getString("channel_data");
                // A null column value reaches split inside spliteData and throws
                // NullPointerException, which the catch below wraps.
                personData.setLevelPerson(spliteData(levelData));
                personData.setVipPerson(spliteData(vipData));
                personData.setChannelPerson(spliteData(channelData));
            }
            loadConsum.stop();
        } catch (Exception e) {
            logger.error("load Consum logic data failed", e);
            throw new RuntimeException("load Consum logic data failed", e);
        } finally {
            // rs is still null here when the query returned null or failed before assignment, so
            // only non-null handles are closed.
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }

        return consumManager;
    }

    // Parses "key:value&key:value" into a map; malformed pairs are skipped
    private static ConcurrentHashMap<Integer, AtomicInteger> spliteData(String dataString) {
        ConcurrentHashMap<Integer, AtomicInteger> logicData = new ConcurrentHashMap<Integer, AtomicInteger>();
        // For example, "3:10&5:2" gives {3=10, 5=2}. An empty string splits into one empty piece,
        // which is skipped, so the result is an empty map.
        String[] strs = dataString.split("&");
        for (String temp : strs) {
            String[] datas = temp.split(":");
            // Exactly two parts are required, so "3:10:1" is skipped. "3:" also has one part,
            // because split drops trailing empty strings. ":3" has two parts and throws
            // NumberFormatException on the empty key. A repeated key keeps its last value.
            if (datas.length == 2)
                logicData.put(Integer.parseInt(datas[0]), new AtomicInteger(Integer.parseInt(datas[1])));
        }
        return logicData;
    }

    /**
     * Prints one unlabeled, space-separated line for each record in the event/item/area map, and
     * skips records whose person data is null.
     */
    public static void dateTest(ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>> consumData) {
        for (Map.Entry<String, HashMap<Integer, HashMap<Integer, ConsumBaseRecord>>> itemData : consumData.entrySet()) {
            String eventType = itemData.getKey();

            int item = 0;
            int areaId = 0;
            int totalPersons = 0;
            int totalFrequency = 0;
            int totalNumber = 0;
            String levelData = null, vipData = null, channelData = null;
            HashMap<Integer, HashMap<Integer, ConsumBaseRecord>> itemDataMap = itemData.getValue();
            for (Map.Entry<Integer, HashMap<Integer, ConsumBaseRecord>> areaData : itemDataMap.entrySet()) {
                item = areaData.getKey();
                HashMap<Integer, ConsumBaseRecord> areaDataMap = areaData.getValue();
                for (Map.Entry<Integer, ConsumBaseRecord> consumBase : areaDataMap.entrySet()) {
                    areaId = consumBase.getKey();
                    ConsumBaseRecord consumBaseRecord = consumBase.getValue();
                    EachTotalPerson personData = consumBaseRecord.getPersonData();
                    if (personData == null) {
                        continue;
                    }
                    // Both branches read the frequency, so totalPersons always equals
                    // totalFrequency in the printed line.
                    if (eventType.equals(BaseData.EventType.CONSUM_PURCHASE.getName())) {
                        totalPersons = personData.getFrequency();
                    } else {
                        totalPersons = personData.getFrequency();
                    }
                    totalNumber = consumBaseRecord.getTotalNumber();
                    totalFrequency = personData.getFrequency();
                    levelData = personData.getLevelPersons();
                    channelData = personData.getChannelPersons();
                    vipData = personData.getVipPersons();

                    HashMap<String, Object> tempMap = new HashMap<>();
                    tempMap.put("eventType", eventType);
                    tempMap.put("item", item);
                    tempMap.put("areaId", areaId);
                    tempMap.put("totalPersons", totalPersons);
                    tempMap.put("totalFrequency", totalFrequency);
                    tempMap.put("totalNumber", totalNumber);
                    tempMap.put("levelData", levelData);
                    tempMap.put("vipData", vipData);
                    tempMap.put("channelData", channelData);
                    // Values come out in the iteration order of this HashMap, which need not match
                    // the order the keys were put in. Readers of the output cannot rely on column
                    // positions.
                    for (Map.Entry<String, Object> temp : tempMap.entrySet()) {
                        System.out.print(temp.getValue() + " ");
                    }
                    System.out.println();

                }
            }
        }
    }

}
