/*
 * Drains a Redis list keyed by msgType in batches. Each pass gets the JedisManager from
 * MessageManager and reads entries from index 0 up to length. Each entry is uncompressed with
 * ServerUtils and parsed as a JSON list of maps, and non-empty lists go to ProcData.MessageProc.
 * The batch is then deleted through delListValuesByIndex. A missing manager or a null list waits
 * 10 seconds and an empty list waits 100 seconds; an interrupt during any sleep ends the thread,
 * and other exceptions restart polling.
 */
package com.jalrevex.statics.thread;

import com.jalrevex.commondata.JacksonCommon;
import com.jalrevex.commondata.ServerUtils;
import com.jalrevex.statics.logic.MessageManager;
import com.jalrevex.statics.logic.ProcData;
import com.jalrevex.statics.redisclient.JedisManager;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandleStatisticsRunnable implements Runnable{
    private static Logger               logger      = LoggerFactory.getLogger(HandleStatisticsRunnable.class);

    private String                      msgType;
    /**
     * End index for the read when a constructor without a length argument is used.
     */
    private long length             = 10;
	
	public HandleStatisticsRunnable() {
	}
	
	public HandleStatisticsRunnable(String msgType, long length) {
		this.msgType = msgType;
		this.length     = length;
	}
	
	public HandleStatisticsRunnable(String msgType) {
		this.msgType = msgType;
	}
	
	@Override
	public void run() {
		// restart the polling loop after any failure
		while(true){
			try{
				while(true){
					JedisManager jedisManager = MessageManager.getInstance().getJedisManager();
					if(jedisManager == null){
						logger.error("jedisManager is null,maybe redis-server is not open !");
						Thread.sleep(10000);
						continue;
					}
					List<String> statisticsDatas = jedisManager.getListValue(msgType,0L,length);

					if(statisticsDatas == null)
					{
						Thread.sleep(10000);
						continue;
					}
					// Size taken before processing; dataSize - 1 is the last index deleted, so
					// reading 10 entries passes index 9.
					long dataSize = statisticsDatas.size();

					if(dataSize <= 0)
					{
						Thread.sleep(100000);
						continue;
					}

					for(int i = 0;i < statisticsDatas.size();i++) {
						// Sleeps one second before each entry, so a batch of 10 takes at least 10
						// seconds.
						Thread.sleep(1000);
						try {
							if (statisticsDatas.get(i) != null) {
								String dataString = statisticsDatas.get(i);
								dataString = ServerUtils.unCompress(dataString);
								List<HashMap<String, Object>> datas = JacksonCommon.getInstance().readJson(dataString, List.class, HashMap.class);
								if(datas.size() > 0){
									ProcData.getInstance().MessageProc(msgType,datas);
								}
							}
						} catch (Exception e) {
							logger.error(ExceptionUtils.getStackTrace(e));
						}
					}				
					// Deletes only after the whole batch. An entry that throws is logged and
					// skipped, so the batch is still removed.
					String res = jedisManager.delListValuesByIndex(msgType, dataSize - 1);
					logger.debug("handle {} data : {}",msgType,res);
				}
			}
			catch (InterruptedException e) {
					logger.error(ExceptionUtils.getStackTrace(e));
					Thread.currentThread().interrupt();
					return;
			}
			catch (Exception e) {
					// Any other exception is logged and the outer loop restarts polling at once,
					// without a pause.
					logger.error(ExceptionUtils.getStackTrace(e));
			}	
		}
	
	}
	
	

}
