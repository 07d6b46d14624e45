/*
 * Loop task that runs PlayerTimerMgr's singleton execute, built with 6000 passed to LoopRunnable,
 * commented as six seconds.
 */
package com.jalrevex.corgi.server.gameserver.assistant.thread;

import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.gameserver.task.timer.PlayerTimerMgr;

public class PlayerTimerRunnable extends LoopRunnable
{
	// 6秒
	private static final long SIX_SECOND = 6000;

	public PlayerTimerRunnable()
	{
		super(SIX_SECOND);
	}
	
	@Override
	public void execute()
	{
		PlayerTimerMgr.getInstance().execute();
	}
}
