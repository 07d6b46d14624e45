/*
 * Collects per-area online counts over time from account messages and flushes them to storage
 * through ProcData. MsgProc acts only on batches whose tableName equals the FIVEMINPERSON type
 * name. It reads the short keys through the injected BaseDataMaping, so setDbMping must be called
 * first. savefiveMinData turns each stored point into an areaId/sendTime/persons row. Both methods
 * are synchronized on the instance, so a flush cannot interleave with an update.
 */
package com.jalrevex.statics.data.account;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.statics.data.BaseDataMaping;
import com.jalrevex.statics.data.IStatisticsData;
import com.jalrevex.statics.logic.ProcData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 账号数据管理
 *
 */
public class AccountManager implements IStatisticsData {

	/**
	 * areaId to (message time to persons). The TreeMap keeps each area's times in ascending order
	 * for output.
	 */
	private HashMap<Integer, TreeMap<Long, Integer>> fiveMinPersons = new HashMap<Integer, TreeMap<Long,Integer>>();

	private BaseDataMaping dbMping;
	/**
	 * @param dbMping the dbMping to set
	 */
	public void setDbMping(BaseDataMaping dbMping) {
		this.dbMping = dbMping;
	}

	@Override
	public synchronized void MsgProc(List<HashMap<String, Object>> msgDatas, String tableName) {
		if(tableName.equals(BaseData.DataType.FIVEMINPERSON.getName())) {
			for(HashMap<String, Object> data : msgDatas) {
				// "n" is the account table's msgTime key. A missing value or one that is not a
				// Long throws during the cast or the unboxing.
				long msgTime = (Long)data.get("n");
				int areaId = (Integer)data.get(dbMping.getAccValue("areaId"));

				TreeMap<Long, Integer> fiveMinPerArea = fiveMinPersons.get(areaId);
				if(fiveMinPerArea == null) {
					fiveMinPerArea = new TreeMap<Long, Integer>();
					fiveMinPersons.put(areaId, fiveMinPerArea);
				}
				// A second report for the same area and time overwrites the first.
				fiveMinPerArea.put(msgTime, (Integer)data.get(dbMping.getAccValue("persons")));
				System.out.println(msgTime+ "   "+data.get(dbMping.getAccValue("persons")));
			}
		}
	}

	/**
	 * 将当前数据保存到数据库里
	 */
	public void saveDateToDb() {
		savefiveMinData(false);
	}
	
	public void saveDateToDbAndClearData() {
		savefiveMinData(true);
	}

	
	public synchronized void savefiveMinData(boolean isClearData) {
    	List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
    	HashMap<String, Object> data = null;
    	long sendTime = 0;
    	int persons = 0;
    	
    	
		for(Map.Entry<Integer, TreeMap<Long, Integer>> fiveMinEachArea : fiveMinPersons.entrySet()) {
			int areaId = fiveMinEachArea.getKey();
			TreeMap<Long, Integer> fiveMinPersonEachTime = fiveMinEachArea.getValue();
			for(Map.Entry<Long, Integer> temp : fiveMinPersonEachTime.entrySet()) {
				sendTime = temp.getKey();
				persons = temp.getValue();
				data = new HashMap<String, Object>();
				data.put("areaId", areaId);
				data.put("sendTime", sendTime);
				data.put("persons", persons);
				datas.add(data);
			}
		}
		// Called even when nothing is stored, in which case it passes an empty list.
		ProcData.getInstance().insertToDb(datas, BaseData.DataType.FIVEMINPERSON.getName());
		// Without clearing, the same rows are written again by the next save.
		if(isClearData)
		{
			fiveMinPersons.clear();
		}
	}
	
}
