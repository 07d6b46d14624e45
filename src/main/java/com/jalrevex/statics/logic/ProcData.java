/*
 * Singleton link between incoming messages and the database: its constructor initializes one
 * DBClient for the whole process. MessageProc first updates the in-memory statistics through
 * MessageManager, then also inserts the raw rows for account and recharge batches. getLogicData
 * loads stored statistics for a type and date.
 */
package com.jalrevex.statics.logic;

import com.jalrevex.commondata.BaseData;
import com.jalrevex.statics.data.IStatisticsData;
import com.jalrevex.statics.db.DBClient;
import com.jalrevex.statics.db.DBConnectionPool;

import java.util.HashMap;
import java.util.List;

import org.perf4j.StopWatch;
import org.perf4j.slf4j.Slf4JStopWatch;

public class ProcData {
	
	private static final ProcData PROC_DATA = new ProcData();
	
	DBClient dbClient = new DBClient();
	
	private ProcData() {
		dbClient.init();
	}

	/**
	 * 单例返回ProcData
	 * @return
	 */
	public static ProcData getInstance(){
		return PROC_DATA;
	}

	/**
	 * 获取数据库连接池
	 * @return
	 */
	public DBConnectionPool getConnectionPool(){
		return dbClient.getConnectionPool();
	}
	
	/**
	 * 消息处理
	 * @param msgType
	 * @param datas
	 */
	public void MessageProc(String msgType,List<HashMap<String,Object>> datas){
		// Serializes callers that pass the same msgType String object; inside the lock the
		// in-memory update always happens before the raw insert.
		synchronized(msgType){
			// 操作数据缓存
			MessageManager.getInstance().msgTransf(datas,msgType);
			//将账户和充值的原始数据插入数据库。
			if(msgType.equals(BaseData.DataType.ACCOUNT.getName()) || msgType.equals(BaseData.DataType.RECHARGE.getName())){
				// Perf4J logs the insert time under the tag insertToDb followed by the type.
				StopWatch stopWatch = new Slf4JStopWatch("insertToDb" + msgType);
				insertToDb(datas, msgType);
				stopWatch.stop();
			}
		}
	}
	
	/**
	 * 将原始数据入库。
	 * @param datas
	 * @param msgType
	 */
	public void insertToDb(List<HashMap<String,Object>> datas,String msgType){
		// An empty batch skips the database call.
		if(datas.size() <= 0){
			return ; // 接收到空信息
		}
		dbClient.executeDateToDb(datas,msgType);
	}
	
	/**
	 * 通过消息类型和指定日期从数据库读取数据。
	 * @param msgType
	 * @param date
	 * @return
	 */
	public IStatisticsData getLogicData(String msgType, long date)
	{
		return dbClient.getLogicData(msgType, date);
	}
}
