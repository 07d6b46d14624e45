/*
 * Passes 120000 ms (two minutes) to LoopRunnable and, on each execute, asks the player manager to
 * clear its cached players.
 */
package com.jalrevex.corgi.server.gameserver.thread;

import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;

public class CachePlayerRunnable extends LoopRunnable {
	
	public static int TWO_MINUTE = 120000;
	public CachePlayerRunnable()
	{
		super(TWO_MINUTE);
	}

	@Override
	public void execute() {
		ServerDataGS.playerManager.clearCachePlayer();
	}

}
