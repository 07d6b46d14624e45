/*
 * One-shot handoff between a requesting thread and a response-handler thread. The requester calls
 * waitForResponse, which sets ready under the lock and blocks on the condition. The handler calls
 * receivedResponse, which spins until ready is set, then stores the message and signals.
 * waitForResponse returns the message, or null on timeout or interruption.
 */
package com.jalrevex.corgi.server.syncclient;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SyncMessager
{
	private Lock		lock	= new ReentrantLock();
	private Condition	condition;
	private boolean		ready;
	private Object		message;
	private int			seqId;

	public void setSeqId(int seqId)
	{
		this.seqId = seqId;
	}

	private static final Logger	logger			= LoggerFactory.getLogger(SyncMessager.class);
	private static final long	timeoutSeconds	= 30;

	public SyncMessager()
	{
		condition = lock.newCondition();
		ready = false;
	}

	/**
	 * Blocks for up to waitTimeoutSeconds and returns the delivered message, or null when none
	 * arrived in time.
	 */
	public Object waitForResponse(long waitTimeoutSeconds)
	{
		boolean isTimeout = false;
		Object temp_message = null;
		long ns = 0;
		lock.lock();

		try
		{
			// ready is set while the lock is held, and the lock is only released inside
			// awaitNanos, so a handler that sees ready is sure to find this thread already
			// waiting.
			ready = true; // 标记已开始等待，receivedResponse 等到此标记后才 signal
			// Seconds become nanoseconds in long arithmetic; for example, 30 becomes
			// 30,000,000,000.
			ns = waitTimeoutSeconds * 1000000000;
			// The loop absorbs spurious wakeups; awaitNanos returns the time left, so the total
			// wait stays within the original timeout.
			do
			{
				ns = condition.awaitNanos(ns);
			}
			while (ns > 0 && message == null);
			// A message that is set just as the remaining time reaches zero is still reported as a
			// timeout.
			if (ns > 0)
			{
				temp_message = message; // 缓存收到的消息
			}
			else
			{
				isTimeout = true;
			}
		}
		catch (InterruptedException ex)
		{
			Thread.currentThread().interrupt();
			logger.error(ExceptionUtils.getStackTrace(ex));
		}
		catch (Exception ex)
		{
			logger.error(ExceptionUtils.getStackTrace(ex));
		}
		finally
		{
			lock.unlock();
		}

		if (isTimeout)
			logger.error("Timeout seqId={}\n{}", seqId, ExceptionUtils.getStackTrace(new Throwable()));

		return temp_message; // 返回null为超时，不为null为实际应返回消息。
	}

	public Object waitForResponse()
	{
		return waitForResponse(timeoutSeconds);
	}

	public void receivedResponse(Object message)
	{

		lock.lock();

		// A signal sent before the waiter is in await would be lost, so the handler gives up the
		// lock and sleeps 1 ms at a time until waitForResponse has set ready. If no thread ever
		// waits, this loop continues.
		while (false == ready)
		{
			lock.unlock();
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{
				// An interrupt during the sleep is logged and the loop keeps polling.
				logger.error(e.toString());
			}

			lock.lock();
		}

		try
		{
			this.message = message;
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
	 * getMessage and setMessage work without the lock.
	 */
	public Object getMessage()
	{
		return message;
	}

	public void setMessage(Object message)
	{
		this.message = message;
	}

}
