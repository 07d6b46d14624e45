/*
 * On each loop tick, drains and broadcasts the queued flow messages through the shared
 * FlowMessageMgr.
 */
package com.jalrevex.corgi.server.gameserver.marquee.thread;

import com.jalrevex.corgi.gameconfiguration.CfgDB;
import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.gameserver.marquee.data.FlowMessageMgr;

/**
 * 广播滚动消息
 */
public class BroadcastFlowMessageRunnable extends LoopRunnable
{
	/**
	 * The configured value is multiplied by 1000, e.g. 5 becomes 5000; it is read once at class
	 * load.
	 */
	private static int timeDelay = CfgDB.getDefautConfig().get_ChatAndMarqueeConfig().get_marqueeBroadcastTimeDelay() * 1000;

	public BroadcastFlowMessageRunnable()
	{
		super(timeDelay);
	}

	@Override
	public void execute()
	{
		FlowMessageMgr.getInstance().execute();
	}

}
