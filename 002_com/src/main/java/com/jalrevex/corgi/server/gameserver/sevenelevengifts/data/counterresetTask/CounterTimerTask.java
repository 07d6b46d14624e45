package com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.counterresetTask;

import com.jalrevex.corgi.gameconfiguration.KodThreadName;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.Logic_SevenElevenGifts;
import com.jalrevex.corgi.server.gameserver.sevenelevengifts.data.SevenElevenGiftMgr;

/**
 * Waits until the activity's end time, then clears the lucky-number counters, so the next period
 * of the activity counts from zero.
 */
public class CounterTimerTask extends Thread
{
	private long endTime;

	public CounterTimerTask(Logic_SevenElevenGifts logic)
	{
		super(KodThreadName.genName("KOD_SevenElevenCounterTask"));
		setDaemon(true);
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	@Override
	public void run()
	{
		try
		{
			long wait = endTime - System.currentTimeMillis();
			if (wait > 0)
				Thread.sleep(wait);
			SevenElevenGiftMgr.getInstance().getNumberCounter().resetCounter();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
