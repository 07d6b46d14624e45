/*
 * Runs every three seconds and counts each online player's active observers. It pushes the count
 * only when it differs from the last one sent.
 */
package com.jalrevex.corgi.server.gameserver.assistant.thread;

import com.jalrevex.corgi.protocol.GameProtocolsForClient;
import com.jalrevex.corgi.protocol.Protocol;
import com.jalrevex.corgi.server.common.LoopRunnable;
import com.jalrevex.corgi.server.gameserver.ServerDataGS;
import com.jalrevex.corgi.server.gameserver.assistant.data.AssisantData;
import com.jalrevex.corgi.server.gameserver.assistant.data.ObserverMgr;
import com.jalrevex.corgi.server.gameserver.task.data.IObserver;
import com.jalrevex.gamedata.player.PlayerNode;

/**
 * Sends each online player the number of his active assistant tasks when it has changed since the
 * last notice.
 */
public class AssistantNotifyRunnable extends LoopRunnable
{
	// 3秒
	private static final long THREE_SECOND = 3000;

	public AssistantNotifyRunnable()
	{
		super(THREE_SECOND);
	}

	@Override
	public void execute()
	{
		// The loop works on a clone, so players logging in or out do not disturb the iteration.
		for (int playerId : ServerDataGS.playerManager.getOnlinePlayerIdsClone())
		{
			PlayerNode playerNode = ServerDataGS.playerManager.getMemoryPlayerNode(playerId);
			if (playerNode == null || playerNode.getPlayerInfo() == null)
				continue;
			int count = 0;
			for (IObserver observer : ObserverMgr.getInstance().getObservers(playerId))
			{
				if (observer.isActive())
					count++;
			}
			AssisantData assisantData = playerNode.getPlayerInfo().getAssisantData();
			// Example: the last count was 2 and this tick counts 2, so nothing is sent. If it
			// counts 3, 3 is stored and then pushed.
			if (count == assisantData.getLastNotifyCount())
				continue;
			assisantData.setLastNotifyCount(count);

			GameProtocolsForClient.GC_QueryNotifyRes.Builder builder = GameProtocolsForClient.GC_QueryNotifyRes.newBuilder();
			builder.setAssisantNum(count);
			builder.setCallback(1);
			builder.setResult(1245431);
			Protocol protocol = new Protocol(196855);
			protocol.setProtoBufMessage(builder.build());
			ServerDataGS.transmitter.sendToClient(playerId, protocol);
		}
	}
}
