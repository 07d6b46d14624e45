package com.jalrevex.statics.thread;

import com.jalrevex.statics.logic.MessageManager;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveDataIntervalRunable implements Runnable {
	
	private final static Logger logger = LoggerFactory.getLogger(SaveDataIntervalRunable.class);

	/**
	 * 默认30分钟回收一次 （30*60*1000）
	 */
	private long recycleTime = 1800000;//回收时间间隔
	
	/**
	 * 构造函数
	 * @param recycleTime 回收线程间隔
	 */
	public SaveDataIntervalRunable(long recycleTime) {
		super();
		this.recycleTime = recycleTime;
	}
	
	public SaveDataIntervalRunable() {
		super();
	}
	
	@Override
	public void run() {
		// restart the save loop after any failure
		while(true) {
			try {
				while(true) {
					// Sleeping first means the first save comes one full interval after start. An
					// interrupt ends the thread.
					Thread.sleep(recycleTime);
					execute();
				}
			} catch (InterruptedException e) {
				logger.error(ExceptionUtils.getStackTrace(e));
				Thread.currentThread().interrupt();
				return;
			} catch (Exception e) {
				logger.error(ExceptionUtils.getStackTrace(e));
			}
		}
	}

	private void execute() {
		
		MessageManager.getInstance().saveDataToDb();
	}
}
