package com.jalrevex.corgi.server.gameserver.assistant;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.ServerUtil;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.assistant.thread.GlobalTimerRunable;

public class AssisantHelper
{
	private static final long ONE_DAY = 1000 * 3600 * 24;

	/**
	 * Fires the global timer tasks every day at the daily reset time.
	 */
	public static void initAssisant()
	{
		long now = System.currentTimeMillis();
		long next = ServerUtil.nextRefreshTime(now, CfgDB.getDefautConfig().get_GameConfig().get_restoreUseStaminaItemDataTime());
		ServerDataGS.globalTimer.scheduleAtFixedRate(new GlobalTimerRunable(), next - now, ONE_DAY);
	}
}
