/*
 * Sends a prepared message to each role in a map on its own thread, in batches of perSendCount
 * with delayTime ms of sleep between batches and none after the last. A static counter caps such
 * threads at 30; start logs and refuses beyond that, and run gives its slot back when it ends.
 * Each message goes to the role's client connection from ConnectionManager with the callback
 * value.
 */
package com.jalrevex.corgi.core.session;

import com.google.protobuf.GeneratedMessageV3;
import com.jalrevex.corgi.core.net.Connection;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelaySendTask implements Runnable
{
	private static Logger logger = LoggerFactory.getLogger(DelaySendTask.class);
	private static int LIMIT_THREAD_COUNT = 30;
	private static AtomicInteger threadCount = new AtomicInteger(0);
	
	private Thread worker = null;
	private int perSendCount;
	private int delayTime;
	private int callback = 0;
	
	private Map<Integer, GeneratedMessageV3> messageMap;

	private Iterator<Integer> iterator = null;

	public DelaySendTask(int perSendCount, int delayTime, Map<Integer, GeneratedMessageV3> messageMap, int callback)
	{
		this.perSendCount = perSendCount;
		this.delayTime = delayTime;
		this.messageMap = messageMap;
		this.callback = callback;

		worker = new Thread(this, getClass().getSimpleName());
	}

	public void start()
	{
		int current = threadCount.incrementAndGet();

		if (current > LIMIT_THREAD_COUNT)
		{
			logger.error("DelaySendTask is over limit thread. limitCount = {}, current={}", LIMIT_THREAD_COUNT, current);
			// Undo the increment so a refused task holds no slot.
			threadCount.decrementAndGet();
			return;
		}

		logger.info("start thread worker for delaySend .");

		worker.start();
	}

	@Override
	public void run()
	{
		try
		{
			iterator = messageMap.keySet().iterator();
			while (iterator.hasNext())
			{
				send2Client();

				// 是否需要延时 , 最后一次不需要延时
				if (iterator.hasNext())
				{
					Thread.sleep(delayTime);
				}
			}
			logger.info("DelaySendTask Finished.");
		} catch (Exception e)
		{
			logger.error("DelaySendTask catch exception : " + e);
		} finally
		{
			// Released in finally so an exception or interrupt still frees the slot.
			threadCount.decrementAndGet();
		}
	}

	private void send2Client()
	{
		logger.info("DelaySendTask send2client. size: {}", perSendCount);
		int sendCount = 0;
		// The iterator is shared with run, so each call resumes where the last batch stopped; 25
		// sendable roles with perSendCount 10 give batches of 10, 10 and 5 with two sleeps. Roles
		// with no connection or no message are skipped and do not count toward the batch.
		while (iterator != null && iterator.hasNext() && sendCount < perSendCount)
		{
			int roleId = iterator.next();
			
			Connection clientConnection = ConnectionManager.getInstance().getClientVirtualConnection(roleId);
			if (clientConnection == null)
				continue;
			
			GeneratedMessageV3 message = messageMap.get(roleId);
			if(message == null)
				continue;
			++sendCount;
			clientConnection.write(callback,message);
		}
	}
}
