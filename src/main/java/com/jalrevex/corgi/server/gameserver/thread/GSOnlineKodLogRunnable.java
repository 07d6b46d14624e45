/*
 * Every 10 seconds, samples the online player count and tracks the peak in-memory player count.
 * Once a window of at least five minutes has passed, it computes max, min and average, writes one
 * gs_online_status log row and starts a new window. It also sends a heartbeat once in the first
 * minute of each ten-minute wall-clock slot and an arena rank report once in the first minute of
 * each hour.
 */
package com.jalrevex.corgi.server.gameserver.thread;

import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.dbclient.KodLog;
import com.jalrevex.corgi.server.dbclient.bplog.BPUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.arena.data.ArenaManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GSOnlineKodLogRunnable extends LoopRunnable
{
	private static final Logger logger = LoggerFactory.getLogger(GSOnlineKodLogRunnable.class);
	
	public static final int timeDeltaToDB = 5 * 60 * 1000;  //5分钟写一次日志到数据库
	public static final int timeDelta = 10 * 1000;  //10秒钟采集一次
	public static final int oneMinute = 60 * 1000;
	public static final int tenMinute = 10 * 60 * 1000; // 10分钟汇报一次
	public static final int oneHour = 60 * 60 * 1000;


	/**
	 * These window statistics are recomputed by doCalculate just before each database write and
	 * reset afterwards by clearDate.
	 */
	private int avg = 0;
	private int max = 0;
	private int min = 0;
	private int maxInMemory = 0;
	private List<Integer> onlineNums = new ArrayList<>();

	/**
	 * fromTime and toTime bound the current sampling window; toTime moves to the time of each
	 * sample.
	 */
	private long fromTime = System.currentTimeMillis();
	private long toTime = System.currentTimeMillis();
	/**
	 * These two fields record the last send times, so each report fires only once within its
	 * one-minute slot.
	 */
	private long lastBPTime = 0;
	private long lastBWCRankBPTime = 0;
	
	
	public GSOnlineKodLogRunnable()
	{
		super(timeDelta);
	}

	
	@Override
	public void execute()
	{
		// 统计
		if(toTime - fromTime >= timeDeltaToDB)    //每timeDeltaToDB写一次日志到数据库
		{
			
			doCalculate();
			logger.info("update gs_online_status...");
			
			
			KodLog.gs_online_status(ServerDataGS.transmitter.getLocalServerID(), KodLog.getDatetime(fromTime), KodLog.getDatetime(toTime), max, min, avg, maxInMemory);
			clearDate();	
			// The next window starts where this one ended, so consecutive log rows cover
			// back-to-back periods.
			fromTime = toTime;
		}
		
		//采集当前在线人数和内存中的最大玩家数
		onlineNums.add(ServerDataGS.playerManager.getOnlinePlayerNum());
		// This keeps the largest in-memory player count seen in the window; clearDate resets it to
		// 0 after each write.
		maxInMemory = maxInMemory >= ServerDataGS.playerManager.getAllMemoryPlayerNum() ? maxInMemory : ServerDataGS.playerManager.getAllMemoryPlayerNum();

		this.toTime = System.currentTimeMillis();
		
		long nowTime = System.currentTimeMillis();
		// The remainder is below one minute only during the first minute of each ten-minute epoch
		// slot. For example, at 12:00:05 the remainder is 5,000, so a heartbeat is sent; at
		// 12:00:15 it is only 10,000 ms since the last send, so that tick is skipped.
		long moTime = nowTime % GSOnlineKodLogRunnable.tenMinute;
		if(moTime < GSOnlineKodLogRunnable.oneMinute && nowTime - lastBPTime > GSOnlineKodLogRunnable.oneMinute )
		{
			lastBPTime = nowTime;
			//服务器在线人数
			BPUtil.heart(ServerDataGS.playerManager.getOnlinePlayerNum());
		}

		//冠军赛排名，每小时汇报一次
		long nowTime1 = System.currentTimeMillis();
		long moTime1 = nowTime1 % GSOnlineKodLogRunnable.oneHour;
		// This uses the same one-minute window as the heartbeat, but on the hour, so the rank
		// report goes out at most once per hour.
		if(moTime1 < GSOnlineKodLogRunnable.oneMinute && nowTime1 - lastBWCRankBPTime > GSOnlineKodLogRunnable.oneMinute)
		{
			lastBWCRankBPTime = nowTime1;
			//冠军赛排名信息	
			ArenaManager.bpRank();
		}

	}


	private void clearDate()
	{
		avg = 0;
		max = 0;
		min = 0;
		maxInMemory = 0;
		onlineNums.clear();
	}

	private void doCalculate()
	{
		// The sum is a long so that adding many int samples cannot overflow before dividing.
		long sum = 0;
		if(onlineNums.size() > 0)
		{
			// min is seeded from the first sample and max relies on clearDate having reset it to
			// 0. With no samples, all three values stay 0.
			min = onlineNums.get(0);
			for(Integer data : onlineNums)
			{
				sum += data;

				if(data > max)
					max = data;

				if(data < min)
					min = data;
			}

			//计算平均值，截取整数部分
			avg = (int)(sum / onlineNums.size());

		}
	}
	


}
