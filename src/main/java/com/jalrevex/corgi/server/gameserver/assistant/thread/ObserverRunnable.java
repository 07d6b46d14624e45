/*
 * Loop task whose synchronized execute runs ObserverMgr's singleton; its constructor hands
 * LoopRunnable 2000, commented as two seconds.
 */
package com.jalrevex.corgi.server.gameserver.assistant.thread;

import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.gameserver.assistant.data.ObserverMgr;

public class ObserverRunnable extends LoopRunnable
{
	// 2秒
	private static final int TWO_SECOND = 2000;
	
	public ObserverRunnable()
	{
		super(TWO_SECOND);
	}
	
	@Override
	public synchronized void execute()
	{
		ObserverMgr.getInstance().run();
	}
}
