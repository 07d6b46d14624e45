package com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.counterresetTask;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.gameconfiguration.KodThreadName;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.Logic_SevenElevenGifts;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftMgr;

/**
 * Waits until the activity's end time, then clears the lucky-number counters, so the next period
 * of the activity counts from zero. Without an end time (0: the handler registered no activity)
 * there is nothing to wait for and the counters stay; while the handler still finds the activity
 * running at the end time (a config reload moved its close), the task waits on.
 */
public class CounterTimerTask extends Thread
{
	private Logic_SevenElevenGifts logic;
	private long endTime;

	public CounterTimerTask(Logic_SevenElevenGifts logic)
	{
		super(KodThreadName.genName("KOD_SevenElevenCounterTask"));
		setDaemon(true);
		this.logic = logic;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	@Override
	public void run()
	{
		if (endTime <= 0)
			return;
		try
		{
			long wait;
			while ((wait = endTime - System.currentTimeMillis()) > 0)
				Thread.sleep(wait);
			while (logic.isActivityActivate(CfgDB.getDefautConfig().get_SevenElevenGiftConfig().get_ActivityId(), null))
				Thread.sleep(1000);
			SevenElevenGiftMgr.getInstance().getNumberCounter().resetCounter();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
