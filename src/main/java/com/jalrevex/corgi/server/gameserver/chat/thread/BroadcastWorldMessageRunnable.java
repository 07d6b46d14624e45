/*
 * Calls WorldMessageMgr.execute on a repeating loop, with the delay read from the default config
 * when the runnable is built.
 */
package com.jalrevex.corgi.server.gameserver.chat.thread;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.gameserver.chat.data.WorldMessageMgr;

/**
 * 广播世界消息, at the marquee broadcast interval (seconds in the config).
 */
public class BroadcastWorldMessageRunnable extends LoopRunnable
{
	public BroadcastWorldMessageRunnable()
	{
		// Seconds times 1000 gives the period in milliseconds, e.g. 5 gives 5000.
		super(CfgDB.getDefautConfig().get_ChatAndMarqueeConfig().get_marqueeBroadcastTimeDelay() * 1000);
	}

	@Override
	public void execute()
	{
		WorldMessageMgr.getInstance().execute();
	}
}
