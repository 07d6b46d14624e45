/*
 * Hands one reply from a receiving thread to one waiting thread: waitForResponse blocks on a
 * condition until receivedResponse stores the JSON and signals, or until the timeout elapses. The
 * lock guards the ready and received flags and the stored reply, all shared by both threads.
 * ForwardMgr creates one instance per request.
 */
package com.jalrevex.corgi.server.manageserver.gmtools.forward;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.json.JSONObject;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncMessager
{
	private Lock lock = new ReentrantLock();
	private Condition condition = lock.newCondition();
	
	private JSONObject gameserverRes;
	private int seqId;
	private boolean ready = false;
	private boolean received = false;
	private static final Logger logger = LoggerFactory.getLogger(SyncMessager.class);
	
	private final static long timeoutSeconds = 30;
	
	public SyncMessager()
	{
	}
	
	public void setSeqId(int seqId)
	{
		this.seqId = seqId;
	}
	
	public JSONObject waitForResponse(long waitTimeoutSeconds)
	{
		boolean isTimeout = false;
		JSONObject tempRes = null;
		long ns=0;
		
		lock.lock();
		try
		{
			// Tells receivedResponse that a waiter holds the lock and is about to wait.
			ready = true;			
			// 30 s becomes 30,000,000,000 ns, which fits because the product is a long. If no
			// reply has arrived when the remaining time reaches 0, it is a timeout and the result is null.
			ns = waitTimeoutSeconds * 1000000000;
			// awaitNanos returns the time left and may wake early, so the loop checks received
			// again.
			while(!received && ns>0)
			{
				ns = condition.awaitNanos(ns);
			}
			if(received)
			{
				tempRes = gameserverRes;
			}
			else
			{
				isTimeout = true;
			}
		}
		catch (Exception ex)
		{
			logger.error(ExceptionUtils.getStackTrace(ex));
		}
		finally
		{
			lock.unlock();
		}
		
		// Logged after unlocking; the new Throwable's stack trace shows which caller timed out.
		if(isTimeout)
		{
			logger.error("Timeout seqId={}\n{}", seqId, ExceptionUtils.getStackTrace(new Throwable()));
		}
		
		return tempRes;
	}
	
	public JSONObject waitForResponse()
	{
		return waitForResponse(timeoutSeconds);
	}
	
	public void receivedResponse(JSONObject gameserverRes)
	{
		lock.lock();
		
		// Until the waiter has set ready, this releases the lock and sleeps 1 ms each round, so
		// the reply is stored only after waitForResponse has started.
		while(false==ready)
		{
			lock.unlock();
			// 让线程睡眠1毫秒，等待处于lock的线程结束后，再去获取锁
			try 
			{ 
				Thread.sleep(1); 
			} 
			catch (InterruptedException e) 
			{ 
				logger.error(e.toString());
			}
			lock.lock();
		}
		
		try
		{
			this.gameserverRes = gameserverRes;
			received = true;
			
			condition.signal();
		}
		catch (Exception ex)
		{
			logger.error(ExceptionUtils.getStackTrace(ex));
		}
		finally
		{
			lock.unlock();
		}		
	}
	
	/**
	 * ForwardMgr reads this only after waitForResponse returns.
	 */
	public JSONObject getGameserverRes()
	{
		return gameserverRes;
	}
	public void setGameserverRes(JSONObject gameserverRes)
	{
		this.gameserverRes = gameserverRes;
	}
}
