/*
 * Keeps a per-thread list of held player locks. start and end are called in pairs around each
 * lock, and showDidLock reports the list when it is not empty.
 */
package com.jalrevex.corgi.server.common;

import java.util.ArrayList;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Remembers which players' locks the current thread holds, so a blocking call made while holding
 * one can be reported.
 */
public class SafeCheck
{
	private static final Logger logger = LoggerFactory.getLogger(SafeCheck.class);

	private static final SafeCheck instance = new SafeCheck();

	private final ThreadLocal<ArrayList<String>> didLocks = ThreadLocal.withInitial(ArrayList::new);

	public static SafeCheck getInstance()
	{
		return instance;
	}

	public void start(int playerID1, int playerID2)
	{
		// Order counts, so (1, 2) and (2, 1) are different entries. A repeated start adds a second
		// entry, which end then removes one at a time.
		didLocks.get().add(playerID1 + "," + playerID2);
	}

	public void end(int playerID1, int playerID2)
	{
		didLocks.get().remove(playerID1 + "," + playerID2);
	}

	// 当前线程持有玩家锁时记录错误
	public void showDidLock()
	{
		ArrayList<String> locks = didLocks.get();
		if (!locks.isEmpty())
		{
			// The new Throwable captures the caller's stack at the blocking call.
			logger.error("blocking call while holding player locks {}\n{}", locks, ExceptionUtils.getStackTrace(new Throwable()));
		}
	}
}
