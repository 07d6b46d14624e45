/*
 * Timer task that, on each run, calls GlobalTimerMgr's singleton execute with arguments -1 and 0.
 */
package com.jalrevex.corgi.server.gameserver.assistant.thread;

import com.jalrevex.corgi.server.gameserver.task.timer.GlobalTimerMgr;

import java.util.TimerTask;

public class GlobalTimerRunable	extends TimerTask
{

	@Override
	public void run()
	{
		GlobalTimerMgr.getInstance().execute(-1, 0);
	}
}
