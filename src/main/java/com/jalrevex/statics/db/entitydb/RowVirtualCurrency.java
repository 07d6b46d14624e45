/*
 * Loads one day's virtual-currency statistics from the virtualcurrency table into a
 * VirtualCurrencyManager and prints them after each successful load. selectPrivate turns the date
 * into a generation_time parameter and queries through DBEasy. It files each row into a
 * three-level map keyed by event-type name, reason and area id. Each record gets its total money,
 * its frequency, and the level, vip and channel maps parsed by spliteData. The finished map is
 * then passed to dateTest, which prints a line per record.
 */
package com.jalrevex.statics.db.entitydb;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.statics.data.EachTotalPerson;
import com.jalrevex.statics.data.virtualcurrency.VirtualCurrencyBaseRecord;
import com.jalrevex.statics.data.virtualcurrency.VirtualCurrencyManager;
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

public class RowVirtualCurrency {

    private static final Logger logger = LoggerFactory.getLogger(RowVirtualCurrency.class);

    /**
     * The ps and rs arguments are reassigned before use, so passed values are ignored; the handles
     * opened here are closed in finally. Only SQLException is wrapped into RuntimeException. A
     * NullPointerException or NumberFormatException from spliteData leaves unwrapped and unlogged,
     * and the printing step after the try is then skipped.
     */
    public static VirtualCurrencyManager selectPrivate(Connection con, PreparedStatement ps, CachedRowSet rs, long date) throws SQLException {
        logger.debug("load VirtualCurrency logic data");
        String sql = "select * from virtualcurrency where generation_time =  ?";
        VirtualCurrencyManager virtualCurrencyManager = new VirtualCurrencyManager();
        try {
            ps = con.prepareStatement(sql);
            String generationTime = DbUtils.convertLongToDate2(date);
            rs = DBEasy.doPrivateQuery(ps, sql, new Object[]{generationTime});
            // When the query returns null, the loop is skipped and no rows are added. The manager
            // is still printed and returned.
            if (rs != null) {
                StopWatch loadVirtualCurrency = new Slf4JStopWatch("loadVirtualCurrency");
                ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>>> virtualCurrencyRecord = virtualCurrencyManager.getVirtualCurrencyRecord();
                while (rs.next()) {
                    String eventType = null;
                    int type = rs.getInt("event_type");
                    // Only codes 0 (reward) and 1 (used) are kept. There is no third code here, so
                    // 2 or any other value skips the row.
                    if (type == 0) {
                        eventType = BaseData.EventType.VIRTUALCURRENCY_REWARD_EVENTTYPE.getName();
                    } else if (type == 1) {
                        eventType = BaseData.EventType.VIRTUALCURRENCY_USED_EVENTTYPE.getName();
                    } else {
                        continue;
                    }
                    // Missing levels are created the first time they are seen. A row with code 0,
                    // reason 5 and area 2 is stored under [reward name][5][2].
                    HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>> reasonMap = virtualCurrencyRecord.get(eventType);
                    if (reasonMap == null) {
                        reasonMap = new HashMap<>();
                        virtualCurrencyRecord.put(eventType, reasonMap);
                    }
                    int reason = rs.getInt("reason");
                    HashMap<Integer, VirtualCurrencyBaseRecord> areaDataMap = reasonMap.get(reason);
                    if (areaDataMap == null) {
                        areaDataMap = new HashMap<>();
                        reasonMap.put(reason, areaDataMap);
                    }
                    int areaId = rs.getInt("area_id");
                    VirtualCurrencyBaseRecord vCBaseRecord = areaDataMap.get(areaId);
                    if (vCBaseRecord == null) {
                        vCBaseRecord = new VirtualCurrencyBaseRecord();
                        areaDataMap.put(areaId, vCBaseRecord);
                    }
                    // Rows sharing event type, reason and area reuse the same record object, which
                    // is set again from the later row.
                    int totalMoney = rs.getInt("total_money");
                    vCBaseRecord.setTotalMoney(totalMoney);

                    int frequency = rs.getInt("total_frequency");
                    EachTotalPerson personData = vCBaseRecord.getPersonData();
                    personData.setFrequency(frequency);
                    String levelData = rs.getString("level_data");
                    String vipData = rs.getString("vip_data");
                    String channelData = rs.getString("channel_data");
                    // A null column value makes split throw NullPointerException inside
                    // spliteData. The catch below does not handle it, so it propagates as is.
                    personData.setLevelPerson(spliteData(levelData));
                    personData.setVipPerson(spliteData(vipData));
                    personData.setChannelPerson(spliteData(channelData));

                }
                loadVirtualCurrency.stop();
            }
        } catch (SQLException e) {
            logger.error("load VirtualCurrency logic data failed", e);
            throw new RuntimeException("load VirtualCurrency logic data failed", e);
        } finally {
            // rs stays null when the query returned null or failed before assignment, so only
            // non-null handles are closed.
            if (rs != null) {
                rs.close();
            }
            if (ps != null) {
                ps.close();
            }
        }
        
        // Runs on every completed load and prints whatever records
        // were loaded to standard output.
        dateTest(virtualCurrencyManager.getVirtualCurrencyRecord());
        
        return virtualCurrencyManager;
    }

    // Parses "key:value&key:value" into a map; malformed pairs are skipped
    private static ConcurrentHashMap<Integer, AtomicInteger> spliteData(String dataString) {
        ConcurrentHashMap<Integer, AtomicInteger> logicData = new ConcurrentHashMap<Integer, AtomicInteger>();
        // Given "1:4&2:", the second piece splits into a single part because trailing empty
        // strings are dropped. It is skipped, so the result is {1=4}. An empty input string
        // likewise yields an empty map.
        String[] strs = dataString.split("&");
        for (String temp : strs) {
            String[] datas = temp.split(":");
            // Only pieces with exactly two parts are parsed. A piece such as "a:1" still has two
            // parts and throws NumberFormatException. A repeated key keeps its last value.
            if (datas.length == 2)
                logicData.put(Integer.parseInt(datas[0]), new AtomicInteger(Integer.parseInt(datas[1])));
        }
        return logicData;
    }

    /**
     * Prints one unlabeled, space-separated line for each record in the event/reason/area map, and
     * skips records whose person data is null. With an empty map it prints nothing.
     */
    public static void dateTest(ConcurrentHashMap<String, HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>>> virtualCurrencyRecord) {
        for (Map.Entry<String, HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>>> itemData : virtualCurrencyRecord.entrySet()) {
            String eventType = itemData.getKey();

            // These locals are declared once per event type, but each one is set again before
            // every print, so no value carries over from an earlier record.
            int reason = 0;
            int areaId = 0;
            int totalPersons = 0;
            int totalFrequency = 0;
            int totalMoney = 0;
            String levelData = null, vipData = null, channnelData = null;
            HashMap<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>> itemDataMap = itemData.getValue();
            for (Map.Entry<Integer, HashMap<Integer, VirtualCurrencyBaseRecord>> areaData : itemDataMap.entrySet()) {
                reason = areaData.getKey();
                HashMap<Integer, VirtualCurrencyBaseRecord> areaDataMap = areaData.getValue();
                for (Map.Entry<Integer, VirtualCurrencyBaseRecord> virtualCurrencyBase : areaDataMap.entrySet()) {
                    areaId = virtualCurrencyBase.getKey();
                    VirtualCurrencyBaseRecord virtualCurrencyBaseRecord = virtualCurrencyBase.getValue();
                    EachTotalPerson personData = virtualCurrencyBaseRecord.getPersonData();
                    if (personData == null) {
                        continue;
                    }
                    // Both branches read the frequency, so totalPersons always equals
                    // totalFrequency in the printed line.
                    if (eventType.equals(BaseData.EventType.VIRTUALCURRENCY_USED_EVENTTYPE.getName())) {
                        totalPersons = personData.getFrequency();
                    } else {
                        totalPersons = personData.getFrequency();
                    }
                    totalMoney = virtualCurrencyBaseRecord.getTotalMoney();
                    totalFrequency = personData.getFrequency();
                    levelData = personData.getLevelPersons();
                    vipData = personData.getVipPersons();
                    channnelData = personData.getChannelPersons();

                    HashMap<String, Object> tempMap = new HashMap<>();
                    tempMap.put("eventType", eventType);
                    tempMap.put("reason", reason);
                    tempMap.put("areaId", areaId);
                    tempMap.put("totalPersons", totalPersons);
                    tempMap.put("totalFrequency", totalFrequency);
                    tempMap.put("totalMoney", totalMoney);
                    tempMap.put("levelData", levelData);
                    tempMap.put("vipData", vipData);
                    tempMap.put("channelData", channnelData);
                    // Output order follows this HashMap's iteration order, not the order of the
                    // put calls, so the columns carry no fixed position.
                    for (Map.Entry<String, Object> temp : tempMap.entrySet()) {
                        System.out.print(temp.getValue() + " ");
                    }
                    System.out.println();
                }
            }
        }
    }
}
